/*
 * Sends one bitmap to a fixed upload URL: it wraps the image in a one-element FormImage list,
 * builds a PostUploadRequest and adds it to the caller's Volley queue, which runs it
 * asynchronously; results arrive through responseListener.
 */
package com.bradanor.sjt.util;

import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bradanor.sjt.form.FormImage;
import com.bradanor.sjt.network.PostUploadRequest;
import com.bradanor.sjt.network.ResponseListener;

import java.util.ArrayList;
import java.util.List;

public class UploadApi {

    /**
     * 上传图片
     */
    public static void uploadImg(Bitmap bitmap, ResponseListener responseListener, RequestQueue mRequestQueue){
        List<FormImage> mDataList = new ArrayList<>();
        mDataList.add(new FormImage(bitmap));
        Request<String> request=new PostUploadRequest("https://www.app-server.example/app/api/sys/picture/upload",mDataList,responseListener);
        mRequestQueue.add(request);
    }
}
