/*
 * Builds the Observable for one upload. It takes the shared UploadManager from NetworkService,
 * moves to the scheduler from SchedulerHolder, and creates an Observable driven by
 * UploadEmitterAction with buffered backpressure.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.download.NetworkService;
import com.quavatro.cyvozo.network.http.SchedulerHolder;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import rx.Emitter;
import rx.Observable;
import rx.functions.Func1;

public class UploadClient {

    private UploadClient() {
    }

    /**
     * Returns a new instance on each call, so the synchronized on upload locks only that instance.
     */
    public static UploadClient getInstance() {
        return new UploadClient();
    }

    public synchronized Observable<UploadResponse> upload(final ReqUploadParam reqDonwloadParam, final UploadCallback listener) {

        final UploadManager uploadManager = NetworkService.getUploadManager();

        return Observable.just(uploadManager).observeOn(SchedulerHolder.getScheduler()).flatMap(new Func1<UploadManager, Observable<UploadResponse>>() {
            @Override
            public Observable<UploadResponse> call(final UploadManager downloadManager) { // 返回 R 类型
                // Uses the captured uploadManager; the downloadManager argument is the same object
                // emitted by just.
                return Observable.create(new UploadEmitterAction(uploadManager, reqDonwloadParam, listener), Emitter.BackpressureMode.BUFFER);
            }
        });
    }
}
