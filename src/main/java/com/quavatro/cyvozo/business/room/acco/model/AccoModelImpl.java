/*
 * Fetches a page of the acco list through AccoRequestManager and delivers it to an HttpCallback on
 * the Android main thread. The listener's onStart fires first, then onResult receives either the
 * data with a converted error code or null with -1.
 */
package com.quavatro.cyvozo.business.room.acco.model;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.quavatro.cyvozo.business.room.acco.model.manager.AccoRequestManager;
import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.network.http.ResponseCodeConverter;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.tencent.bugly.crashreport.CrashReport;


public class AccoModelImpl implements AccoDataSource {

    @Override
    public void loadAccoList(final int type, final String pgKey, final int pageSize,
            final HttpCallback<AccoListModel> listener) {
        // Called synchronously before subscribing, so callers can mark themselves busy before any
        // result can arrive.
        listener.onStart();
        AccoRequestManager.getInstance().requestAccoList(type, pgKey, pageSize).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BeanResponse<AccoListModel>) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures reach the listener as a null model with code -1, and the
                        // exception is reported to Bugly.
                        listener.onResult(null, -1);
                        CrashReport.postCatchedException(e);
                    }

                    public void handleResponse(BeanResponse<AccoListModel> rsp) {
                        listener.onResult(rsp.getData(), ResponseCodeConverter.convert(rsp.getErrorCode()));
                    }
                });
    }
}
