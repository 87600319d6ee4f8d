/*
 * Callback for three loaded results: the conversion bind status, the conversion rate and
 * cash-money data. It has no failure methods, so an implementer hears only about successful loads.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import com.quavatro.cyvozo.business.commercial.gain.entity.CashMoneyNewModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;

public interface CashMoneyCallback {

    void onIsBindLoaded(ConversionIsBindModel conversionIsBindModel);

    void onRateLoaded(ConversionRateModel conversionRateModel);

    void onCashMoneyLoaded(CashMoneyNewModel cashMoneyNewModel);

}
