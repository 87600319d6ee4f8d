/*
 * Implements the conversion calls by delegating each to a ConversionNetFacade observable and
 * subscribing an anonymous Subscriber. The Subscriber delivers on the Android main thread and
 * converts the ObjectResponse into a single HttpCallback invocation. All three methods use the
 * same outcome rules: a success passes the result with code 0, and a failure with a positive error
 * code passes a newly built model carrying dm_error and error_msg with that code. A failure with
 * any other code, a null response or a stream error passes null with -1. The class keeps no state,
 * so calls are independent.
 */
package com.quavatro.cyvozo.business.commercial.gain.model;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionMoneyModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionTokenModel;
import com.quavatro.cyvozo.business.commercial.gain.model.manager.ConversionNetFacade;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Stateless, so one instance can serve concurrent requests. Each request's listener is captured
 * only by its own Subscriber.
 */
public class ConversionModelImpl2 implements ConversionModel {
    @Override
    public void getConversionRate(final HttpCallback<ConversionRateModel> listener) {
        // Takes no arguments; the rate request is built entirely inside the facade.
        ConversionNetFacade.getConversionRate().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<ConversionRateModel>>() {
            @Override
            public void onCompleted() {

            }

            // Stream errors lose their Throwable; the caller sees only null and -1, which cannot
            // be told apart from a null response.
            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onResult(null, -1);
                }
            }

            @Override
            public void onNext(ObjectResponse<ConversionRateModel> response) {
                handleResponse(response);
            }

            // Example: a failed response with error code 12 reaches the listener as a
            // ConversionRateModel whose dm_error is 12 and whose error_msg is the server text,
            // with code 12. A failed response with code -3 reaches it as null with -1. A null
            // listener skips all of this silently.
            public void handleResponse(ObjectResponse<ConversionRateModel> response) {
                if (listener != null) {
                    if (response != null) {
                        if (response.isSuccess()) {
                            listener.onResult(response.getResult(), 0);
                        } else {
                            if (response.getErrorCode() > 0) {
                                ConversionRateModel conversionRateModel = new ConversionRateModel();
                                conversionRateModel.error_msg = response.getErrorMsg();
                                conversionRateModel.dm_error = response.getErrorCode();
                                listener.onResult(conversionRateModel, response.getErrorCode());
                            } else {
                                // A failure without a positive code carries no model, so listeners
                                // must null-check the result before reading it on any non-zero
                                // code.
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

    @Override
    public void getConversionToken(int nonce, long timestamp, String secret, final HttpCallback<ConversionTokenModel> listener) {
        // Parameters go straight to fetchConversionToken. Producing a fresh nonce and a matching
        // timestamp and secret is left to the caller.
        ConversionNetFacade.fetchConversionToken(nonce, timestamp, secret).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<ConversionTokenModel>>() {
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
            public void onNext(ObjectResponse<ConversionTokenModel> response) {
                handleResponse(response);
            }

            // Same mapping as getConversionRate, but server-side failures are wrapped in a new
            // ConversionTokenModel. On failure the listener never receives response.getResult().
            public void handleResponse(ObjectResponse<ConversionTokenModel> response) {
                if (listener != null) {
                    if (response != null) {
                        if (response.isSuccess()) {
                            listener.onResult(response.getResult(), 0);
                        } else {
                            if (response.getErrorCode() > 0) {
                                ConversionTokenModel conversionTokenModel = new ConversionTokenModel();
                                conversionTokenModel.error_msg = response.getErrorMsg();
                                conversionTokenModel.dm_error = response.getErrorCode();
                                listener.onResult(conversionTokenModel, response.getErrorCode());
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

    @Override
    public void convertMoney(int nonce, long timestamp, String secret, final HttpCallback<ConversionMoneyModel> listener) {
        // Uses the same three inputs as the token request, forwarded to fetchConversionMoney; the
        // outcome is delivered on the main thread.
        ConversionNetFacade.fetchConversionMoney(nonce, timestamp, secret).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<ConversionMoneyModel>>() {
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
            public void onNext(ObjectResponse<ConversionMoneyModel> response) {
                handleResponse(response);
            }

            // A success hands over the server's ConversionMoneyModel as is. A positive-coded
            // failure hands over a blank ConversionMoneyModel, where only dm_error and error_msg
            // are set.
            public void handleResponse(ObjectResponse<ConversionMoneyModel> response) {
                if (listener != null) {
                    if (response != null) {
                        if (response.isSuccess()) {
                            listener.onResult(response.getResult(), 0);
                        } else {
                            if (response.getErrorCode() > 0) {
                                ConversionMoneyModel conversionMoneyModel = new ConversionMoneyModel();
                                conversionMoneyModel.error_msg = response.getErrorMsg();
                                conversionMoneyModel.dm_error = response.getErrorCode();
                                listener.onResult(conversionMoneyModel, response.getErrorCode());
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
