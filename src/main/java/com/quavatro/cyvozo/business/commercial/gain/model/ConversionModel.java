/*
 * Declares the asynchronous conversion calls: obtaining a conversion token, reading the conversion
 * rate and converting money, each reporting its outcome through an HttpCallback.
 */
package com.quavatro.cyvozo.business.commercial.gain.model;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionMoneyModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionTokenModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public interface ConversionModel {
    /**
     * The nonce, timestamp and secret are forwarded unchanged to ConversionNetFacade by
     * ConversionModelImpl2, which adds no signing of its own.
     */
    public void getConversionToken(int nonce, long timestamp, String secret, HttpCallback<ConversionTokenModel> listener);

    public void getConversionRate(HttpCallback<ConversionRateModel> listener);

    public void convertMoney(int nonce, long timestamp, String secret, HttpCallback<ConversionMoneyModel> listener);
}
