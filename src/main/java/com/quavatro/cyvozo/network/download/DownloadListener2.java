/*
 * Callback contract for download events. Progress, error and success must be implemented, while
 * onTaskAdded and onPrepare are optional hooks with empty bodies.
 */
package com.quavatro.cyvozo.network.download;

public abstract class DownloadListener2 {

    /**
     * Listener that ignores every event, for callers that want none.
     */
    public static final DownloadListener2 NO_OP = new DownloadListener2() {
        /**
         * 下载进度更新
         */
        @Override public void onProgress(DownloadInfo downloadInfo) {

        }

        @Override public void onSuccess(DownloadInfo downloadInfo) {

        }

        @Override
        public void onError(DownloadInfo downloadInfo, String error, Exception e) {

        }
    };


    /**
     * 任务加入队列
     *
     * @param taskKey 任务Id
     */
    public void onTaskAdded(String taskKey) {

    }

    /**
     * 准备下载
     */
    public void onPrepare(DownloadInfo downloadInfo) {

    }

    /**
     * 下载进度更新
     */
    public abstract void onProgress(DownloadInfo downloadInfo);

    /**
     * 下载错误回调
     */
    public abstract void onError(DownloadInfo downloadInfo, String error, Exception e);

    /**
     * 下载完成
     */
    public abstract void onSuccess(DownloadInfo downloadInfo);
}
