package com.quavatro.cyvozo.network.download;

/**
 * Events of one DownloadManager2 download, on the main thread. The manager calls onStart,
 * onProgress, onFinish and onError; onTaskCreated, onComplete and onFailed are the same events
 * under the names other callers override, each reached from the first.
 */
public abstract class DownloadCallback {

    /**
     * The task is queued under taskKey (the key DownloadManager2.cancel takes).
     */
    public void onStart(String taskKey) {
        onTaskCreated(taskKey);
    }

    public void onTaskCreated(String taskKey) {
    }

    public void onProgress(DownloadTask downloadTask) {
    }

    public void onFinish(DownloadTask downloadTask) {
        onComplete(downloadTask);
    }

    public void onComplete(DownloadTask downloadTask) {
    }

    public void onError(DownloadTask downloadTask, String error, Exception e) {
        onFailed(downloadTask, error, e);
    }

    public void onFailed(DownloadTask downloadTask, String error, Exception e) {
    }
}
