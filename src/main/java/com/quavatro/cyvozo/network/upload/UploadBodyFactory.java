/*
 * Wraps a request body in a ProgressRequestBody so its writes report to the given
 * ProgressListener.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.ProgressListener;

import okhttp3.RequestBody;

/**
 * 输入流包装
 */
public class UploadBodyFactory {
    public static ProgressRequestBody wrap(RequestBody body, ProgressListener progressRequestListener) {

        return new ProgressRequestBody(body, progressRequestListener);//进度
    }
}
