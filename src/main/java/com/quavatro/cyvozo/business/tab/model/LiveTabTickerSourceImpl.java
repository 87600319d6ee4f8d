/*
 * Loads a tab's ticker list through TabTickerApi2 and reports it on the Android main thread. The
 * tab-key overload subscribes to the request, casts each emitted item to a ticker response, and
 * hands the listener either the data with a mapped result code or null with -1. Network errors and
 * unsuccessful or empty responses both end in that null with -1 result. The listener is never
 * null-checked, so callers must pass one.
 */
package com.quavatro.cyvozo.business.tab.model;

import com.quavatro.cyvozo.business.tab.entity.LiveTabTickerListModel;
import com.quavatro.cyvozo.business.tab.model.remote.TabTickerApi2;
import com.quavatro.cyvozo.network.http.ResponseCodes;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class LiveTabTickerSourceImpl implements LiveTabTickerSource {

    @Override
    public void fetchTickers(ResultCallback<LiveTabTickerListModel> listener) {
    }

    @Override
    public void fetchTickers(final ResultCallback<LiveTabTickerListModel> listener, String tabKey) {
        // observeOn moves delivery to the main thread, so the listener can touch views directly.
        TabTickerApi2.loadTabTickers(tabKey)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The subscriber is raw, so each item arrives as Object and is cast to the
                        // ticker response type.
                        handleResponse((ObjectResponse<LiveTabTickerListModel>) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onResult(null, -1);
                    }

                    public void handleResponse(ObjectResponse<LiveTabTickerListModel> rsp) {
                        // Data is delivered only when the response is successful and carries data.
                        // Otherwise the listener gets null with -1, the same result as a thrown
                        // error.
                        if (rsp.isSuccess() && rsp.getData() != null) {
                            LiveTabTickerListModel tickerListModel = rsp.getData();
                            listener.onResult(tickerListModel, ResponseCodes.toKnownCode(rsp.getErrorCode()));
                        } else {
                            listener.onResult(null, -1);
                        }
                    }
                });
    }
}
