/*
 * Supports first-withdrawal setup through a ConversionRemoteModel, held as PhoneBindModel. It
 * loads the rate and bind status, checks whether a phone is bound, requests a voice code, and
 * binds the phone. Each call reports to a ConversionBindCallback under the same rule: errorCode -1
 * goes to a call-specific failure method, and any other code forwards the result. The presenter
 * stores nothing between calls, so the caller must carry values such as request_id from one step
 * to bindPhone.
 */
package com.quavatro.cyvozo.business.commercial.gain.presenter;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.model.ConversionRemoteModel;
import com.quavatro.cyvozo.business.commercial.gain.model.PhoneBindModel;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.ConversionBindCallback;
import com.quavatro.cyvozo.business.user.account.entity.IsPhoneBindModel;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public class FirstWithdrawPresenter {
    private ConversionBindCallback view;
    private PhoneBindModel model;

    public FirstWithdrawPresenter(ConversionBindCallback iFirstWithdrawview) {
        this.view = iFirstWithdrawview;
        this.model = new ConversionRemoteModel();
    }

    public void loadConversionRate() {
        this.model.getConversionRate(new HttpCallback<ConversionRateModel>() {
            @Override
            public void onResult(ConversionRateModel conversionRateModel, int errorCode) {
                // A rate failure has its own callback here, unlike the other rate loaders, which
                // drop -1 silently.
                if (errorCode == -1) {
                    FirstWithdrawPresenter.this.view.getConversionRateFail();
                } else {
                    FirstWithdrawPresenter.this.view.onRateLoaded(conversionRateModel);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    public void loadConversionIsBind() {
        this.model.getConversionIsBind(new HttpCallback<ConversionIsBindModel>() {
            // Inside this callback the parameter model shadows the presenter's model field.
            @Override
            public void onResult(ConversionIsBindModel model, int errorCode) {
                if (errorCode == -1) {
                    FirstWithdrawPresenter.this.view.getConversionIsBindFail();
                } else {
                    FirstWithdrawPresenter.this.view.onIsBindLoaded(model);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * The phone string is forwarded as given; no formatting or validation happens in this class.
     */
    public void checkPhoneBind(String phone) {
        this.model.checkPhoneBind(phone, new HttpCallback<IsPhoneBindModel>() {
            @Override
            public void onResult(IsPhoneBindModel model, int errorCode) {
                if (errorCode == -1) {
                    FirstWithdrawPresenter.this.view.getConversionIsBindPhoneFail();
                } else {
                    FirstWithdrawPresenter.this.view.onPhoneBindStatusLoaded(model);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * phone, region and secret pass through unchanged. Success delivers the PhoneVoiceCodeModel to
     * onVoiceCodeLoaded.
     */
    public void requestPhoneVoiceCode(String phone, String region, String secret) {
        this.model.sendPhoneVoiceCode(phone, region, secret, new HttpCallback<PhoneVoiceCodeModel>() {
            @Override
            public void onResult(PhoneVoiceCodeModel model, int errorCode) {
                if (errorCode == -1) {
                    FirstWithdrawPresenter.this.view.getConversionPhoneVoiceCodeFail();
                } else {
                    FirstWithdrawPresenter.this.view.onVoiceCodeLoaded(model);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * request_id, code and secret pass through unchanged. Success reports onPhoneBound with the
     * same IsPhoneBindModel type that checkPhoneBind returns.
     */
    public void bindPhone(String request_id, String phone, String code, String secret) {
        this.model.bindPhone(request_id, phone, code, secret, new HttpCallback<IsPhoneBindModel>() {
            @Override
            public void onResult(IsPhoneBindModel isPhoneBindModel, int errorCode) {
                if (errorCode == -1) {
                    FirstWithdrawPresenter.this.view.getConversionBindPhoneFail();
                } else {
                    FirstWithdrawPresenter.this.view.onPhoneBound(isPhoneBindModel);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }
}
