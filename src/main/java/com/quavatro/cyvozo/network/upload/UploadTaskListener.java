/*
 * Contract for one upload task: parseResponse turns the OkHttp Response into a result of type T,
 * which onSuccess receives. onProgress and onError report state changes, and onStart defaults to
 * doing nothing.
 */
package com.quavatro.cyvozo.network.upload;

import okhttp3.Response;

public abstract class UploadTaskListener<T> {
    public abstract T parseResponse(Response response) throws Exception;

    public abstract void onProgress(UploadInfo uploadInfo);

    /**
     * 抽象回调，处理文件上传的各种状态
     */
    public void onStart(UploadInfo uploadInfo) {
    }

    ;

    public abstract void onSuccess(T t);

    public abstract void onError(UploadInfo uploadInfo, String errorMsg, Exception e);

    /**
     * Shared listener that does nothing: its parseResponse returns the Response itself as the
     * result, so no body is read.
     */
    public static final UploadTaskListener NO_OP = new UploadTaskListener() {
        @Override
        public Object parseResponse(Response response) throws Exception {
            return passThrough(response);
        }

        @Override
        public void onProgress(UploadInfo downloadInfo) {
        }

        @Override
        public void onSuccess(Object o) {
        }

        @Override
        public void onError(UploadInfo downloadInfo, String errorMsg, Exception e) {
        }

        public Response passThrough(Response response) throws Exception {
            return response;
        }
    };
}
