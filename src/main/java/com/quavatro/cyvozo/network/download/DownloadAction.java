/*
 * Bridges one download request to an RxJava emitter. The constructor announces the task. download
 * then builds a GET request and wraps the caller's listener in one that reposts each callback to
 * the main looper. It registers cancellation by task tag and asks the shared DownloadManager to
 * start or resume the record. Success and error both reach the emitter as a next item, progress
 * reaches only the listener, and a record that is already finished at start is reported at once.
 */
package com.quavatro.cyvozo.network.download;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.request.GetRequest;

import rx.Emitter;
import rx.functions.Action1;
import rx.functions.Cancellable;

public class DownloadAction implements Action1 {
    private static final String TAG = DownloadAction.class.getSimpleName();
    private ReqDonwloadParam reqParam;
    private DownloadManager downloadManager;
    private DownloadListener2 listener;

    /**
     * The Observable.create in DownloadStarter passes an Emitter of DownloadInfo here, so the
     * unchecked cast holds for that path.
     */
    @Override public void call(Object o) {
        download(((Emitter) o));
    }

    public DownloadAction(DownloadManager downloadManager, ReqDonwloadParam reqDonwloadParam,
                          DownloadListener2 listener) {

        reqParam = reqDonwloadParam;
        this.downloadManager = downloadManager;
        this.listener = listener;

        // Runs on the constructing thread, not the main looper, and before any download starts.
        if (listener != null) {
            listener.onTaskAdded(reqDonwloadParam.taskTag);
        }
    }

    public void download(final Emitter<DownloadInfo> emitter) {

        GetRequest request = new GetRequest(reqParam.requestUrl);

        // Adapter handed to DownloadManager. Listener calls are moved to the main thread, while
        // the emitter is fed directly from whichever thread reports success or error.
        DownloadListener2 listener2 = new DownloadListener2() {
            @Override public void onProgress(final DownloadInfo downloadInfo) {
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() {
                            listener.onProgress(downloadInfo);
                        }
                    });
                }
            }

            @Override public void onSuccess(final DownloadInfo downloadInfo) {
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() {
                            listener.onSuccess(downloadInfo);
                        }
                    });
                }

                // Subscribers can receive this item before the posted listener callback runs.
                emitter.onNext(downloadInfo);
            }

            @Override
            public void onError(final DownloadInfo downloadInfo, final String error, final Exception e) {
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() {
                            listener.onError(downloadInfo, error, e);
                        }
                    });
                }

                // Errors are emitted as items too, so subscribers must read the record's state to
                // tell failure from success.
                emitter.onNext(downloadInfo);
            }
        };

        // Set before the download starts, so unsubscribing at any point cancels the task under
        // this tag.
        emitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                downloadManager.cancelDownload(reqParam.taskTag);
            }
        });

        final DownloadInfo downloadInfo =
                downloadManager.startDownload(reqParam.fileName, reqParam.taskTag, reqParam.folder,
                        request, listener2);

        // 已下载完成的任务直接回调
        if (downloadInfo.getState() == DownloadInfo.FINISH) {

            // A finished, verified record gets no new task and so no adapter callbacks. Both
            // listener calls go in one runnable, so the listener sees progress before success.
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override public void run() {
                        listener.onProgress(downloadInfo);
                        listener.onSuccess(downloadInfo);
                    }
                });
            }
            emitter.onNext(downloadInfo);
        }
    }
}
