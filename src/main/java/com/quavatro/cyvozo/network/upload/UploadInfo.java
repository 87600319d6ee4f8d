/*
 * Mutable record for one upload task: its key, byte counts, progress, speed and state code, plus
 * the request, task and listener it belongs to. Setting the request also copies the request's URL,
 * and equality compares only that URL.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.request.BaseRequest;

public class UploadInfo {
    private String taskKey;

    private long totalLength;//总长度
    private long uploadLength;//当前上传长度
    private float progress;//上传进度0~1
    private long networkSpeed;//瞬时网速,B/S
    private String url;//上传地址
    /**
     * Holds the codes 0 to 4 that UploadHandler.dispatch interprets; UploadManager.submit starts
     * it at 0.
     */
    private int state;//上传状态
    private BaseRequest request;
    private UploadTask task;
    private UploadTaskListener listener;

    public UploadInfo() {

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTaskKey(String key) {
        taskKey = key;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setUploadLength(long Length) {
        this.uploadLength = Length;
    }

    public void setNetworkSpeed(long speed) {
        this.networkSpeed = speed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public BaseRequest getRequest() {
        return request;
    }

    /**
     * The request must be non-null, because its URL is read at once; this keeps url in step with
     * the request.
     */
    public void setRequest(BaseRequest request) {
        this.request = request;
        setUrl(request.getUrl());
    }

    public void setTask(UploadTask task) {
        this.task = task;
    }

    public UploadTaskListener getListener() {
        return listener;
    }

    public void setListener(UploadTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Two infos are equal when their URLs match, whatever their keys, states or lengths. For
     * example, two tasks uploading to the same URL compare equal, so list lookups such as contains
     * or remove match the first of them.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null && obj instanceof UploadInfo) {
            UploadInfo info = (UploadInfo) obj;
            result = getUrl().equals(info.getUrl());
        }
        return result;
    }
}
