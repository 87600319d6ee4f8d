package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;

import rx.Observable;

/**
 * Downloads through DownloadClient for callers that take the task (DownloadTask) and a
 * DownloadCallback: each finished or failed record is emitted as its task (null after an error
 * of the stream itself), and the callback hears the same events as a DownloadListener2 would.
 */
public final class DownloadManager2 {

    private DownloadManager2() {
    }

    public static Observable<DownloadTask> download(ReqDonwloadParam param) {
        return download(null, param);
    }

    public static Observable<DownloadTask> download(final DownloadCallback callback, ReqDonwloadParam param) {
        DownloadListener2 listener = callback == null ? null : new DownloadListener2() {
            @Override
            public void onTaskAdded(String taskKey) {
                callback.onStart(taskKey);
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                callback.onProgress(DownloadTask.of(downloadInfo));
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String error, Exception e) {
                callback.onError(DownloadTask.of(downloadInfo), error, e);
            }

            @Override
            public void onSuccess(DownloadInfo downloadInfo) {
                callback.onFinish(DownloadTask.of(downloadInfo));
            }
        };
        return DownloadClient.downloadWithListener(listener, param).map(DownloadTask::of);
    }

    /**
     * The task of the record under taskKey, or null when there is none.
     */
    public static DownloadTask getDownloadInfo(String taskKey) {
        return DownloadTask.of(DownloadClient.getDownloadInfo(taskKey));
    }

    public static void cancel(String taskKey) {
        DownloadClient.cancel(taskKey);
    }
}
