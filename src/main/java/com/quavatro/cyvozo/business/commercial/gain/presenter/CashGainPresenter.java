/*
 * Loads three independent pieces of cash data through a GainModelImpl and hands each one to a
 * CashMoneyCallback. The loaders share no state and can be called in any order. None of them tells
 * the view about a failure: a result that fails its filter is simply dropped.
 */
package com.quavatro.cyvozo.business.commercial.gain.presenter;

import com.quavatro.cyvozo.business.commercial.gain.entity.CashMoneyNewModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.model.GainModel;
import com.quavatro.cyvozo.business.commercial.gain.model.GainModelImpl;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.CashMoneyCallback;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public class CashGainPresenter {
    private CashMoneyCallback view;
    private GainModel model;

    public CashGainPresenter(CashMoneyCallback gainView) {
        this.view = gainView;
        this.model = new GainModelImpl();
    }

    public void loadConversionRate() {
        this.model.getConversionRate(new HttpCallback<ConversionRateModel>() {
            @Override
            public void onResult(ConversionRateModel conversionRateModel, int errorCode) {
                // Unlike the other two loaders, this one excludes only -1. Any other error code
                // still reaches onRateLoaded, with whatever model arrived.
                if (errorCode != -1) {
                    CashGainPresenter.this.view.onRateLoaded(conversionRateModel);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    public void loadConversionIsBind() {
        this.model.getConversionIsBind(new HttpCallback<ConversionIsBindModel>() {
            @Override
            public void onResult(ConversionIsBindModel model, int errorCode) {
                // All three checks must pass: transport code 0, a non-null body, and dm_error 0
                // inside the body. For example, code 0 with dm_error 1 is dropped without a view
                // callback.
                if (errorCode == 0 && model != null && model.dm_error == 0) {
                    CashGainPresenter.this.view.onIsBindLoaded(model);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    public void loadCashMoney() {
        this.model.getCashMoney(new HttpCallback<CashMoneyNewModel>() {
            @Override
            public void onResult(CashMoneyNewModel cashMoneyNewModel, int errorCode) {
                // Uses the same three-part filter as loadConversionIsBind. A body-level dm_error
                // other than 0 silently discards the result.
                if (errorCode == 0 && cashMoneyNewModel != null && cashMoneyNewModel.dm_error == 0) {
                    CashGainPresenter.this.view.onCashMoneyLoaded(cashMoneyNewModel);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }
}
