/*
 * Fetches the active event through ActiveEventNetManager and passes the outcome to an HttpCallback
 * on the Android main thread. onStart fires before the request is issued. After that, the callback
 * receives either a successful payload or a null result with code -1 when the stream errors.
 */
package com.quavatro.cyvozo.business.commercial.gain.activate.model;

import com.quavatro.cyvozo.business.commercial.gain.activate.entity.ActiveEventModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.network.http.ResponseCodes;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ActiveEventModelImpl implements ActiveEventLoader {
    @Override
    public void loadActiveEvent(final HttpCallback<ActiveEventModel> listener) {
        // Called synchronously before subscribing, so listeners see it ahead of any response.
        listener.onStart();
        // Null is passed as the request callback because the result is consumed through the
        // returned Observable instead.
        ActiveEventNetManager.getInstance().requestActiveEvent(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<ActiveEventModel>>() {
            @Override
            public void onNext(ObjectResponse<ActiveEventModel> inkeDefault) {
                handleResponse(inkeDefault);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                listener.onResponse(null, -1);
            }

            private void handleResponse(ObjectResponse<ActiveEventModel> inkeDefault) {
                // A failed response, or one without data, reaches no callback at all; only an
                // error raised by the stream produces the null, -1 report.
                if (inkeDefault.isSuccess() && inkeDefault.getData() != null) {
                    listener.onResponse(inkeDefault.getData(), ResponseCodes.toKnownCode(inkeDefault.getErrorCode()));
                }
            }
        });
    }
}
