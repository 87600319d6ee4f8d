/*
 * Maps the DownloadCallback events onto task-named hooks. Each override passes its arguments
 * unchanged to one empty hook, so a subclass overrides only the hooks it needs. The four overrides
 * aren't final, so overriding one directly bypasses its hook.
 */
package com.quavatro.cyvozo.network.download;

/**
 * A DownloadCallback under the task-named events: added, progress changed, success, fail.
 */
public abstract class DownloadTaskListener extends DownloadCallback {

    @Override
    public void onTaskCreated(String taskKey) {
        onTaskAdded(taskKey);
    }

    @Override
    public void onProgress(DownloadTask downloadTask) {
        onTaskProgressChanged(downloadTask);
    }

    @Override
    public void onComplete(DownloadTask downloadTask) {
        onTaskSuccess(downloadTask);
    }

    @Override
    public void onFailed(DownloadTask downloadTask, String error, Exception e) {
        onTaskFail(downloadTask, error, e);
    }

    public void onTaskAdded(String taskKey) {
    }

    public void onTaskProgressChanged(DownloadTask downloadTask) {
    }

    public void onTaskSuccess(DownloadTask downloadTask) {
    }

    public void onTaskFail(DownloadTask downloadTask, String errorMessage, Exception e) {
    }
}
