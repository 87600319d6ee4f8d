/*
 * Declares the asynchronous calls used when binding a phone for conversion. These read the
 * conversion rate and binding state, check whether a phone is already bound, send a voice
 * verification code, and bind the phone with that code. Each reports its outcome through an
 * HttpCallback.
 */
package com.quavatro.cyvozo.business.commercial.gain.model;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.user.account.entity.IsPhoneBindModel;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public interface PhoneBindModel {
    public void getConversionRate(HttpCallback<ConversionRateModel> listener);

    public void getConversionIsBind(HttpCallback<ConversionIsBindModel> listener);

    public void checkPhoneBind(String phone, HttpCallback<IsPhoneBindModel> listener);

    /**
     * The token and country sent with the voice code request are the same kinds of values
     * bindPhone takes, alongside the received code.
     */
    public void sendPhoneVoiceCode(String phone, String token, String country, HttpCallback<PhoneVoiceCodeModel> listener);

    public void bindPhone(String phone, String code, String token, String country, HttpCallback<IsPhoneBindModel> listener);
}
