/*
 * Turns a ReqUploadParam into an Observable of UploadResponse by delegating to a new UploadClient.
 * Any error in that stream becomes an UploadResponse, so subscribers get a value instead of
 * onError.
 */
package com.quavatro.cyvozo.network.upload;

import android.util.Log;

import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import rx.Observable;
import rx.functions.Func1;

public class UploadWorker {

    public static Observable<UploadResponse> upload(final UploadCallback uploadListener, final ReqUploadParam reqUploadParams) {
        return Observable.just(reqUploadParams).flatMap(new Func1<ReqUploadParam, Observable<UploadResponse>>() {
            @Override
            public Observable<UploadResponse> call(final ReqUploadParam reqUploadParam) {
                return createUpload(reqUploadParam);
            }

            public Observable<UploadResponse> createUpload(ReqUploadParam reqUploadParam) {
                return UploadClient.getInstance().upload(reqUploadParam, uploadListener);
            }
        }).onErrorReturn(new Func1<Throwable, UploadResponse>() {
            @Override
            public UploadResponse call(Throwable throwable) {

                return handleError(throwable);
            }

            public UploadResponse handleError(Throwable throwable) {
                Log.e("UploadWorker", "call: " + "throwable:" + throwable);
                // The fallback carries only the request's ReqUploadParam. Its other fields stay as
                // a new UploadResponse has them, and the throwable is only logged.
                UploadResponse rspUpLoad = new UploadResponse();
                rspUpLoad.setUploadParam(reqUploadParams);
                return rspUpLoad;
            }
        });
    }
}
