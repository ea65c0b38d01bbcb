/*
 * Volley POST request that builds a multipart body from FormImage objects and hands the decoded
 * response text to the listener. getBody writes each image as a part named "file" with a numbered
 * filename, then the closing boundary. parseNetworkResponse decodes the bytes with the response
 * charset.
 */
package com.bradanor.sjt.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bradanor.sjt.form.FormImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 上传图片：multipart/form-data，每张图片一个 file 部分，返回服务器的 JSON 文本
 */
public class PostUploadRequest extends Request<String> {
	private static final String BOUNDARY = "----SjtUploadBoundary";
	private List<FormImage> mListItem;
	private ResponseListener mListener;

	public PostUploadRequest(String url, List<FormImage> listItem, ResponseListener listener) {
		// The listener is also passed to Request as the error listener, so it receives failures
		// too.
		super(Method.POST, url, listener);
		this.mListItem = listItem;
		this.mListener = listener;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < mListItem.size(); i++) {
				// For two images the filenames are image0.png and image1.png, and a blank line
				// separates each part's headers from its PNG bytes.
				bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image" + i
						+ ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
				bos.write(mListItem.get(i).getValue());
				bos.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends with "--"; with an empty list the body is only this line.
			bos.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset when the declared one is not supported.
			body = new String(response.data);
		}
		return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
