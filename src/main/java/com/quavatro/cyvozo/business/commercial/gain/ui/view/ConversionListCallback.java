/*
 * Callback for a conversion list screen. It has start and failure signals for loading the list and
 * the props, results for the list, a prop load, a submission, the cash account and a conversion
 * count, and hooks to hide loading and show error or toast text.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import com.quavatro.cyvozo.business.commercial.gain.entity.CashAccountModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointListModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public interface ConversionListCallback {

    void getConversionListStart();

    void getConversionListFail();

    void onConversionListLoaded(ConversionPointListModel conversionPointListResultModel);

    void getConversionPropStart();

    void getConversionPropFail();


    void onConversionPropLoaded(
            BaseModel conversionPropsSubmitModel);

    void onConversionSubmitted(
            BaseModel conversionPropsSubmittedModel);

    void onCashAccountLoaded(CashAccountModel cashAccountModel);

    void onConversionCount(int userMyConversionCount);

    void hideLoading();

    void onErrorMessage(String message);

    void onToastMessage(String message);
}
