/*
 * Runs the money-exchange flow through ConversionModelImpl2 and reports to a
 * ConversionMoneyCallback: loading the rate, fetching a token and converting money. The token and
 * conversion calls take the same nonce, timestamp and secret triple and pass it through unchanged.
 * The presenter holds no state between calls, so the caller decides the order, such as token
 * before conversion.
 */
package com.quavatro.cyvozo.business.commercial.gain.presenter;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionMoneyModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionTokenModel;
import com.quavatro.cyvozo.business.commercial.gain.model.ConversionModel;
import com.quavatro.cyvozo.business.commercial.gain.model.ConversionModelImpl2;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.ConversionMoneyCallback;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public class ExchangePresenter {
    private ConversionMoneyCallback view;
    private ConversionModel model;

    public ExchangePresenter(ConversionMoneyCallback view2) {
        this.view = view2;
        this.model = new ConversionModelImpl2();
    }

    public void loadConversionRate() {
        this.model.getConversionRate(new HttpCallback<ConversionRateModel>() {
            @Override
            public void onResult(ConversionRateModel conversionRateModel, int errorCode) {
                // A rate failure (-1) is dropped with no view callback. Any other code forwards
                // the result.
                if (errorCode != -1) {
                    ExchangePresenter.this.view.onRateLoaded(conversionRateModel);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * nonce, timestamp and secret go straight to getConversionToken; this class does not generate
     * or check them.
     */
    public void loadConversionToken(int nonce, long timestamp, String secret) {
        this.model.getConversionToken(nonce, timestamp, secret, new HttpCallback<ConversionTokenModel>() {
            @Override
            public void onResult(ConversionTokenModel conversionTokenModel, int errorCode) {
                if (errorCode == -1) {
                    ExchangePresenter.this.view.getConversionTokenFail();
                } else {
                    ExchangePresenter.this.view.onTokenLoaded(conversionTokenModel);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    public void loadConversionMoney(int nonce, long timestamp, String secret) {
        this.model.convertMoney(nonce, timestamp, secret, new HttpCallback<ConversionMoneyModel>() {
            @Override
            public void onResult(ConversionMoneyModel conversionTokenModel, int errorCode) {
                // -1 reports getConversionMoneyFail. Every other code hands the result to
                // onMoneyLoaded.
                if (errorCode == -1) {
                    ExchangePresenter.this.view.getConversionMoneyFail();
                } else {
                    ExchangePresenter.this.view.onMoneyLoaded(conversionTokenModel);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }
}
