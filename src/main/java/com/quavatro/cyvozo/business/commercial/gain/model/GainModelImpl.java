/*
 * Runs the gain flow's network calls by delegating to IdCardNetFacade and ConversionNetFacade.
 * Each method subscribes an anonymous RxJava Subscriber whose handleResponse turns the
 * ObjectResponse into one HttpCallback call. The methods differ in how they report failures. The
 * conversion rate and bind checks report only positive error codes with a model, the ID card calls
 * wrap every failure in a model, and the cash call passes the response's own result through. Four
 * methods switch delivery to the main thread with observeOn. The recognition and cash calls only
 * subscribe on it. The class holds no state.
 */
package com.quavatro.cyvozo.business.commercial.gain.model;

import com.quavatro.cyvozo.business.commercial.gain.entity.CashMoneyNewModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.IDCardRecognizeModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.UploadIDcardRespModel;
import com.quavatro.cyvozo.business.commercial.gain.model.manager.ConversionNetFacade;
import com.quavatro.cyvozo.business.commercial.gain.model.manager.IdCardNetFacade;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * No fields, so methods may be called in any order. Each listener is referenced only by its own
 * request's Subscriber.
 */
public class GainModelImpl implements GainModel {
    @Override
    public void uploadIdCard(String name, String card_type, String fimg, String bimg, String card_num, String expire_time, final HttpCallback<UploadIDcardRespModel> listener) {
        // Arguments go to the facade in the same order as declared. observeOn makes the listener
        // run on the Android main thread.
        IdCardNetFacade.uploadIdCard(name, card_type, fimg, bimg, card_num, expire_time).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<UploadIDcardRespModel>>() {
            @Override
            public void onCompleted() {

            }

            // A stream failure yields null and -1. A null listener means the outcome is dropped.
            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onResult(null, -1);
                }
            }

            @Override
            public void onNext(ObjectResponse<UploadIDcardRespModel> response) {
                handleResponse(response);
            }

            // On success the server's UploadIDcardRespModel is passed with code 0. On a null
            // response the listener gets null with -1.
            public void handleResponse(ObjectResponse<UploadIDcardRespModel> response) {
                if (listener != null) {
                    if (response != null) {
                        if (response.isSuccess()) {
                            listener.onResult(response.getResult(), 0);
                        } else {
                            // Unlike the conversion calls, every failure gets a model, whatever
                            // the error code. For example, a failure with code 0 reaches the
                            // listener as a model with dm_error 0 and code 0. That looks like
                            // success by code alone, so callers need the isSuccess-derived model
                            // fields.
                            UploadIDcardRespModel model = new UploadIDcardRespModel();
                            model.dm_error = response.getErrorCode();
                            model.error_msg = response.getErrorMsg();
                            listener.onResult(model, response.getErrorCode());
                        }
                    } else {
                        listener.onResult(null, -1);
                    }
                }
            }
        });
    }

    @Override
    public void getConversionRate(final HttpCallback<ConversionRateModel> listener) {
        // Same request and mapping as ConversionModelImpl2.getConversionRate, delivered on the
        // main thread.
        ConversionNetFacade.getConversionRate().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<ConversionRateModel>>() {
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
            public void onNext(ObjectResponse<ConversionRateModel> response) {
                handleResponse(response);
            }

            public void handleResponse(ObjectResponse<ConversionRateModel> response) {
                if (listener != null) {
                    if (response != null) {
                        if (response.isSuccess()) {
                            listener.onResult(response.getResult(), 0);
                        } else {
                            // Only a positive error code produces a model. For example, code 5
                            // gives a ConversionRateModel with dm_error 5 and code 5, while code 0
                            // gives null and -1.
                            if (response.getErrorCode() > 0) {
                                ConversionRateModel conversionRateModel = new ConversionRateModel();
                                conversionRateModel.dm_error = response.getErrorCode();
                                conversionRateModel.error_msg = response.getErrorMsg();
                                listener.onResult(conversionRateModel, response.getErrorCode());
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
    public void getConversionIsBind(final HttpCallback<ConversionIsBindModel> listener) {
        // Asks the facade whether a conversion binding exists. The answer arrives on the main
        // thread as a ConversionIsBindModel.
        ConversionNetFacade.getConversionIsBind().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<ConversionIsBindModel>>() {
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
            public void onNext(ObjectResponse<ConversionIsBindModel> response) {
                handleResponse(response);
            }

            public void handleResponse(ObjectResponse<ConversionIsBindModel> response) {
                if (listener != null) {
                    if (response != null) {
                        if (response.isSuccess()) {
                            listener.onResult(response.getResult(), 0);
                        } else {
                            // Follows the same positive-code rule as getConversionRate, so a
                            // failed check with code 0 or below is indistinguishable from a stream
                            // error.
                            if (response.getErrorCode() > 0) {
                                ConversionIsBindModel conversionIsBindModel = new ConversionIsBindModel();
                                conversionIsBindModel.dm_error = response.getErrorCode();
                                conversionIsBindModel.error_msg = response.getErrorMsg();
                                listener.onResult(conversionIsBindModel, response.getErrorCode());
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
    public void recognizeIdCard(String card_img_url_f, String card_img_url_b, final HttpCallback<IDCardRecognizeModel> listener) {
        // subscribeOn only moves the subscription onto the main thread. Which thread calls the
        // listener depends on the observable returned by IdCardNetFacade, unlike the observeOn
        // calls above.
        IdCardNetFacade.recognizeIdCard(card_img_url_f, card_img_url_b).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<IDCardRecognizeModel>>() {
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
            public void onNext(ObjectResponse<IDCardRecognizeModel> response) {
                handleResponse(response);
            }

            // Like uploadIdCard, every failed response is wrapped in a new IDCardRecognizeModel
            // carrying the server code and message. Only a null response or a stream error
            // produces null with -1.
            public void handleResponse(ObjectResponse<IDCardRecognizeModel> response) {
                if (listener != null) {
                    if (response != null) {
                        if (response.isSuccess()) {
                            listener.onResult(response.getResult(), 0);
                        } else {
                            IDCardRecognizeModel model = new IDCardRecognizeModel();
                            model.error_msg = response.getErrorMsg();
                            model.dm_error = response.getErrorCode();
                            listener.onResult(model, response.getErrorCode());
                        }
                    } else {
                        listener.onResult(null, -1);
                    }
                }
            }
        });
    }

    @Override
    public void getCashMoney(final HttpCallback<CashMoneyNewModel> listener) {
        // As with recognizeIdCard, only the subscription is placed on the main thread. The
        // listener runs on the thread the facade's observable emits on.
        ConversionNetFacade.getCashMoneyNew().subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<CashMoneyNewModel>>() {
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
            public void onNext(ObjectResponse<CashMoneyNewModel> response) {
                handleResponse(response);
            }

            public void handleResponse(ObjectResponse<CashMoneyNewModel> response) {
                if (listener != null) {
                    if (response != null) {
                        if (response.isSuccess()) {
                            listener.onResult(response.getResult(), 0);
                        } else {
                            // No wrapper model is built here. The listener receives whatever
                            // result the failed response carries, possibly null, together with its
                            // raw error code, which may be zero or negative.
                            listener.onResult(response.getResult(), response.getErrorCode());
                        }
                    } else {
                        listener.onResult(null, -1);
                    }
                }
            }
        });
    }


}
