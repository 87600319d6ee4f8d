/*
 * Callback that delivers a conversion bind result, with a separate signal to hide the loading
 * indicator.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionBindResultModel;

public interface ConversionBindResultCallback {

    void onBindResult(ConversionBindResultModel conversionResultModel);

    void hideLoading();

}
