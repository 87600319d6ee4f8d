/*
 * Declares an asynchronous bind of a conversion code and token to a phone plus code, reporting the
 * outcome through an HttpCallback.
 */
package com.quavatro.cyvozo.business.commercial.gain.model;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionBindResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public interface ConversionBindModel2 {
    public void bindConversion(String conversionCode, String conversionToken, String phone, String code, HttpCallback<ConversionBindResultModel> listener);
}
