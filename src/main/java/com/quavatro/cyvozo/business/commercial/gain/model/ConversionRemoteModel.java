/*
 * Implements PhoneBindModel by issuing five conversion and phone-bind requests through
 * ConversionNetFacade. Each request is observed on the Android main thread and reported through
 * one HttpCallback. All five share the same reply mapping: a null reply or a stream error gives a
 * null result with code -1; success gives the data with code 0; a failure with a positive error
 * code gives a new model holding that code and message. The class keeps no state between calls.
 */
package com.quavatro.cyvozo.business.commercial.gain.model;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.model.manager.ConversionNetFacade;
import com.quavatro.cyvozo.business.user.account.entity.IsPhoneBindModel;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ConversionRemoteModel implements PhoneBindModel {
    @Override
    public void getConversionRate(final HttpCallback<ConversionRateModel> listener) {
        ConversionNetFacade.getConversionRate().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<ConversionRateModel>>() {
            @Override
            public void onNext(ObjectResponse<ConversionRateModel> inkeDefault) {
                handleResponse(inkeDefault);
            }

            // Empty on purpose, as in every handler here: completion adds nothing once onNext or
            // onError has reported.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // Any error raised by the request stream becomes null with -1, so the listener
                // cannot tell it apart from a null reply.
                if (listener != null) {
                    listener.onResponse(null, -1);
                }
            }

            private void handleResponse(ObjectResponse<ConversionRateModel> inkeDefault) {
                if (listener != null) {
                    // Checked first so that the later isSuccess and getErrorCode calls never run
                    // on a null reply.
                    if (inkeDefault == null) {
                        listener.onResponse(null, -1);
                    } else if (inkeDefault.isSuccess()) {
                        listener.onResponse(inkeDefault.getData(), 0);
                    } else if (inkeDefault.getErrorCode() > 0) {
                        // A new model is built instead of using getData, so for a failure with a
                        // positive code the listener always gets a non-null object whose dm_error
                        // and error_msg describe the failure. For example, code 2003 arrives both
                        // as dm_error 2003 and as the code argument 2003.
                        ConversionRateModel model = new ConversionRateModel();
                        model.dm_error = inkeDefault.getErrorCode();
                        model.error_msg = inkeDefault.getErrorMessage();
                        listener.onResponse(model, inkeDefault.getErrorCode());
                    } else {
                        listener.onResponse(null, -1);
                    }
                }
            }
        });
    }

    @Override
    public void getConversionIsBind(final HttpCallback<ConversionIsBindModel> listener) {
        ConversionNetFacade.getConversionIsBind().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<ConversionIsBindModel>>() {
            @Override
            public void onNext(ObjectResponse<ConversionIsBindModel> inkeDefault) {
                handleResponse(inkeDefault);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // Same flattening as the other handlers: a stream error reaches the listener as
                // null with -1.
                if (listener != null) {
                    listener.onResponse(null, -1);
                }
            }

            private void handleResponse(ObjectResponse<ConversionIsBindModel> inkeDefault) {
                if (listener != null) {
                    if (inkeDefault == null) {
                        listener.onResponse(null, -1);
                    } else if (inkeDefault.isSuccess()) {
                        listener.onResponse(inkeDefault.getData(), 0);
                    } else if (inkeDefault.getErrorCode() > 0) {
                        // On failure only the inherited error fields are set; bind stays at its
                        // default of 0 and account and image stay null.
                        ConversionIsBindModel model = new ConversionIsBindModel();
                        model.dm_error = inkeDefault.getErrorCode();
                        model.error_msg = inkeDefault.getErrorMessage();
                        listener.onResponse(model, inkeDefault.getErrorCode());
                    } else {
                        listener.onResponse(null, -1);
                    }
                }
            }
        });
    }

    @Override
    public void checkPhoneBind(String phone, final HttpCallback<IsPhoneBindModel> listener) {
        ConversionNetFacade.checkPhoneBind(phone).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<IsPhoneBindModel>>() {
            @Override
            public void onNext(ObjectResponse<IsPhoneBindModel> inkeDefault) {
                handleResponse(inkeDefault);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    listener.onResponse(null, -1);
                }
            }

            private void handleResponse(ObjectResponse<IsPhoneBindModel> inkeDefault) {
                if (listener != null) {
                    // A null reply is reported like a stream error, with code -1.
                    if (inkeDefault == null) {
                        listener.onResponse(null, -1);
                    } else if (inkeDefault.isSuccess()) {
                        listener.onResponse(inkeDefault.getData(), 0);
                    } else if (inkeDefault.getErrorCode() > 0) {
                        // Only the inherited dm_error and error_msg are filled; the model's own
                        // fields keep their defaults.
                        IsPhoneBindModel model = new IsPhoneBindModel();
                        model.dm_error = inkeDefault.getErrorCode();
                        model.error_msg = inkeDefault.getErrorMessage();
                        listener.onResponse(model, inkeDefault.getErrorCode());
                    } else {
                        listener.onResponse(null, -1);
                    }
                }
            }
        });
    }

    @Override
    public void sendPhoneVoiceCode(String phone, String region, String secret, final HttpCallback<PhoneVoiceCodeModel> listener) {
        ConversionNetFacade.requestPhoneVoiceCode(phone, region, secret).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<PhoneVoiceCodeModel>>() {
            @Override
            public void onNext(ObjectResponse<PhoneVoiceCodeModel> inkeDefault) {
                handleResponse(inkeDefault);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    listener.onResponse(null, -1);
                }
            }

            private void handleResponse(ObjectResponse<PhoneVoiceCodeModel> inkeDefault) {
                if (listener != null) {
                    if (inkeDefault == null) {
                        listener.onResponse(null, -1);
                    } else if (inkeDefault.isSuccess()) {
                        // Success is reported with code 0 no matter what error code the reply
                        // itself carries.
                        listener.onResponse(inkeDefault.getData(), 0);
                    } else if (inkeDefault.getErrorCode() > 0) {
                        PhoneVoiceCodeModel model = new PhoneVoiceCodeModel();
                        // Setting error_msg before dm_error, unlike the other handlers, makes no
                        // difference because both are plain field writes.
                        model.error_msg = inkeDefault.getErrorMessage();
                        model.dm_error = inkeDefault.getErrorCode();
                        listener.onResponse(model, inkeDefault.getErrorCode());
                    } else {
                        listener.onResponse(null, -1);
                    }
                }
            }
        });
    }

    @Override
    public void bindPhone(String requestId, String phone, String code, String secret, final HttpCallback<IsPhoneBindModel> listener) {
        ConversionNetFacade.bindPhone(requestId, phone, code, secret).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ObjectResponse<IsPhoneBindModel>>() {
            @Override
            public void onNext(ObjectResponse<IsPhoneBindModel> inkeDefault) {
                handleResponse(inkeDefault);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    listener.onResponse(null, -1);
                }
            }

            private void handleResponse(ObjectResponse<IsPhoneBindModel> inkeDefault) {
                if (listener != null) {
                    if (inkeDefault == null) {
                        listener.onResponse(null, -1);
                    } else if (inkeDefault.isSuccess()) {
                        // The data is handed over as returned, so a successful reply without data
                        // reaches the listener as null with code 0.
                        listener.onResponse(inkeDefault.getData(), 0);
                    } else if (inkeDefault.getErrorCode() > 0) {
                        IsPhoneBindModel model = new IsPhoneBindModel();
                        model.dm_error = inkeDefault.getErrorCode();
                        model.error_msg = inkeDefault.getErrorMessage();
                        // The listener receives the same positive code both in dm_error and as the
                        // code argument, so it may read either.
                        listener.onResponse(model, inkeDefault.getErrorCode());
                    } else {
                        listener.onResponse(null, -1);
                    }
                }
            }
        });
    }
}
