/*
 * Fetches conversion history and point-to-coin history through ConversionNetFacade and hands each
 * outcome to an HttpCallback. Each method subscribes an anonymous RxJava Subscriber that moves
 * delivery onto the Android main thread. It then maps the ObjectResponse onto one listener call:
 * the result with code 0, an error-carrying model with the server's positive error code, or null
 * with -1. The two methods share no state, so they can be called in any order and any number of
 * times.
 */
package com.quavatro.cyvozo.business.commercial.gain.model;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionHistoryListModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.PointToCoinHistoryListModel;
import com.quavatro.cyvozo.business.commercial.gain.model.manager.ConversionNetFacade;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Holds no fields, so every call is independent and all of its context lives in the captured
 * listener.
 */
public class ConversionHistoryModelImpl implements ConversionHistoryModel {
    @Override
    public void getConversionHistory(int start, int count, final HttpCallback<ConversionHistoryListModel> listener) {
        // observeOn(mainThread) makes onNext and onError, and so the listener, run on the Android
        // main thread, whatever thread the facade's request emits on.
        ConversionNetFacade.fetchConversionHistory(start, count).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<ConversionHistoryListModel>>() {
            @Override
            public void onCompleted() {

            }

            // Any stream failure, such as a transport or parse error, is reported the same way as
            // a null response: no model and code -1.
            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onResult(null, -1);
                }
            }

            @Override
            public void onNext(ObjectResponse<ConversionHistoryListModel> response) {
                handleResponse(response);
            }

            // Maps a response to exactly one listener call. For example, a failed response with
            // error code 7 yields a fresh ConversionHistoryListModel with dm_error 7 and the
            // server message, passed with code 7. A failed response with error code 0 yields null
            // and -1.
            public void handleResponse(ObjectResponse<ConversionHistoryListModel> response) {
                if (listener != null) {
                    if (response != null) {
                        if (response.isSuccess()) {
                            listener.onResult(response.getResult(), 0);
                        } else {
                            // Only positive server codes are surfaced to the caller. A zero or
                            // negative code is folded into the generic -1 failure, so callers can
                            // treat -1 as "no usable detail".
                            if (response.getErrorCode() > 0) {
                                ConversionHistoryListModel historyListModel = new ConversionHistoryListModel();
                                historyListModel.error_msg = response.getErrorMsg();
                                historyListModel.dm_error = response.getErrorCode();
                                listener.onResult(historyListModel, response.getErrorCode());
                            } else {
                                listener.onResult(null, -1);
                            }
                        }
                    } else {
                        listener.onResult(null, -1);
                    }
                }
            }
        });
    }

    /**
     * Mirrors getConversionHistory's mapping exactly, but takes no paging arguments and builds a
     * PointToCoinHistoryListModel for server-side failures.
     */
    @Override
    public void getPointToCoinHistory(final HttpCallback<PointToCoinHistoryListModel> listener) {
        ConversionNetFacade.getPointToCoinHistory().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<PointToCoinHistoryListModel>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onResult(null, -1);
                }
            }

            @Override
            public void onNext(ObjectResponse<PointToCoinHistoryListModel> response) {
                handleResponse(response);
            }

            public void handleResponse(ObjectResponse<PointToCoinHistoryListModel> response) {
                if (listener != null) {
                    if (response != null) {
                        if (response.isSuccess()) {
                            listener.onResult(response.getResult(), 0);
                        } else {
                            if (response.getErrorCode() > 0) {
                                PointToCoinHistoryListModel pointToCoinHistoryListModel = new PointToCoinHistoryListModel();
                                pointToCoinHistoryListModel.error_msg = response.getErrorMsg();
                                pointToCoinHistoryListModel.dm_error = response.getErrorCode();
                                listener.onResult(pointToCoinHistoryListModel, response.getErrorCode());
                            } else {
                                listener.onResult(null, -1);
                            }
                        }
                    } else {
                        listener.onResult(null, -1);
                    }
                }
            }
        });
    }
}
