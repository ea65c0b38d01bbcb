package com.bradanor.sjt.network;

import com.android.volley.Response;

/**
 * 请求的成功与失败回调
 */
public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
