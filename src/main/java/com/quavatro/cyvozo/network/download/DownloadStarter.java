/*
 * Builds the cold Observable for one download. The shared manager is initialised, and a
 * DownloadAction is created on the scheduler from SchedulerHolder.
 */
package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.SchedulerHolder;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DownloadStarter {

    public static DownloadStarter create() {
        return new DownloadStarter();
    }

    public Observable<DownloadInfo> download(final ReqDonwloadParam reqParam, final DownloadListener2 listener) {
        final DownloadManager downloadManager = NetworkService.getDownloadManager();

        // observeOn moves init, with its database reads, and the start of the download off the
        // subscribing thread. init does its work only while the handler is still null.
        return Observable.just(downloadManager).observeOn(SchedulerHolder.getScheduler()).doOnNext(new Action1<DownloadManager>() {
            @Override public void call(DownloadManager downloadManager) {
                downloadManager.init();
            }
        }).flatMap(new Func1<DownloadManager, Observable<DownloadInfo>>() {
            @Override
            public Observable<DownloadInfo> call(DownloadManager downloadManager) {
                // BUFFER keeps every emitted record if the subscriber is slow.
                return Observable.create(new DownloadAction(downloadManager, reqParam,
                        listener), Emitter.BackpressureMode.BUFFER);
            }
        });
    }
}
