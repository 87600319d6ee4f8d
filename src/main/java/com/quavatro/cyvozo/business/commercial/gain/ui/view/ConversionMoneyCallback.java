/*
 * Callback for money-conversion loads: the money result, the rate and a token. Only money and
 * token have failure methods, so a rate failure has no method here.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionMoneyModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionTokenModel;

public interface ConversionMoneyCallback {


    void onMoneyLoaded(ConversionMoneyModel conversionMoneyModel);

    void onRateLoaded(ConversionRateModel conversionRateModel);

    void getConversionMoneyFail();

    void onTokenLoaded(ConversionTokenModel conversionTokenModel);

    void getConversionTokenFail();
}
