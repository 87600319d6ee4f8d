/*
 * Sends a union bind request with four string fields to a ConversionBindModel, which is held
 * through the ConversionBindModel2 type. The outcome goes back to a ConversionBindResultCallback.
 * The presenter keeps no state between calls.
 */
package com.quavatro.cyvozo.business.commercial.gain.presenter;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionBindResultModel;
import com.quavatro.cyvozo.business.commercial.gain.model.ConversionBindModel;
import com.quavatro.cyvozo.business.commercial.gain.model.ConversionBindModel2;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.ConversionBindResultCallback;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

/**
 * Binds via ConversionBindModel2 and passes the result to the view.
 */
public class BindUnionPresenter {
    private ConversionBindResultCallback view;
    private ConversionBindModel2 model;

    public BindUnionPresenter(ConversionBindResultCallback view2) {
        this.view = view2;
        this.model = new ConversionBindModel();
    }

    public void bindUnion(String unionid, String name, String image, String secret) {
        this.model.bindConversion(unionid, name, image, secret, new HttpCallback<ConversionBindResultModel>() {
            @Override
            public void onResult(ConversionBindResultModel conversionBindResultModel, int errorCode) {
                // Only -1 counts as failure, and it just hides the loading indicator. Any other
                // code, including non-zero ones, hands the result to onBindResult, so the view
                // must check that model itself.
                if (errorCode == -1) {
                    BindUnionPresenter.this.view.hideLoading();
                } else {
                    BindUnionPresenter.this.view.onBindResult(conversionBindResultModel);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }
}
