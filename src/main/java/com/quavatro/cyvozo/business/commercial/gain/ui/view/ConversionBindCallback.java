/*
 * Callback for a bind flow that pairs each result with a failure method: conversion bind status,
 * conversion rate, phone bind status, voice code, and binding the phone. onPhoneBound reuses
 * IsPhoneBindModel, the same type the phone-status query delivers.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.user.account.entity.IsPhoneBindModel;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;

public interface ConversionBindCallback {

    void onIsBindLoaded(ConversionIsBindModel conversionIsBindModel);

    void getConversionIsBindFail();

    void onRateLoaded(ConversionRateModel conversionRateModel);

    void getConversionRateFail();

    void onPhoneBindStatusLoaded(IsPhoneBindModel isPhoneBindModel);

    void getConversionIsBindPhoneFail();

    void onVoiceCodeLoaded(PhoneVoiceCodeModel phoneVoiceCodeModel);

    void getConversionPhoneVoiceCodeFail();

    void onPhoneBound(IsPhoneBindModel isPhoneBindModel);

    void getConversionBindPhoneFail();
}
