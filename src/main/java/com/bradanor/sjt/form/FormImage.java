/*
 * Wraps a Bitmap for PostUploadRequest and encodes it as PNG on every getValue call. The quality
 * value 100 is ignored because PNG is lossless.
 */
package com.bradanor.sjt.form;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 上传表单中的一张图片
 */
public class FormImage {
	private Bitmap mBitmap;

	public FormImage(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	/**
	 * 图片的 PNG 字节
	 */
	public byte[] getValue() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}
}
