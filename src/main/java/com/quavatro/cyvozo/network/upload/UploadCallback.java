/*
 * Caller-facing upload callbacks: progress, error and finish must be implemented, while onStart
 * defaults to doing nothing. UploadEmitterAction posts each of them to the main thread.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.response.UploadResponse;

public abstract class UploadCallback {

    /**
     * 返回状态改变的任务
     */
    public abstract void onProgress(UploadInfo info);


    /**
     * 抽象回调，处理文件上传的各种状态
     * 有一点需要注意：这里所有的回调方法，都处于主线程
     */
    public void onStart(UploadInfo uploadInfo) {
    }

    public abstract void onError(UploadInfo info, String localizedMessage, Exception e);

    public abstract void onFinish(UploadResponse rspUpLoad);
}
