/*
 * Bridges a conversion-point listener and an HTTP-backed model. The presenter creates its own
 * model and passes each request to it. The asynchronous result is routed back to the listener
 * given at construction, and only the status code -1 is treated as failure.
 */
package com.quavatro.cyvozo.business.room.presenter;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointListModel;
import com.quavatro.cyvozo.business.room.model.IConversionPointModel;
import com.quavatro.cyvozo.business.room.model.ConversionPointModelImpl;
import com.quavatro.cyvozo.business.room.ui.view.ConversionPointListener;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

/**
 * 兑换界面的逻辑处理
 */

public class ConversionPresenter {

    private ConversionPointListener view;

    private IConversionPointModel model;

    public ConversionPresenter(ConversionPointListener listener) {
        this.view = listener;
        model = new ConversionPointModelImpl();
    }

    public void requestConversionPoints() {
        model.loadConversionPoints(new HttpCallback<ConversionPointListModel>() {
            @Override
            public void onResult(ConversionPointListModel baseModel, int code) {
                // A code of -1 goes to the failure callback; any other code, even with a null
                // model, goes to onConversionListLoaded.
                if (code == -1) {
                    view.getConversionListFail();
                } else {
                    view.onConversionListLoaded(baseModel);
                }
            }
        });
    }

    public void redeemProduct(int product_id, int nonce, long timestamp, String secret) {
        model.redeemPoints(product_id, nonce, timestamp, secret, new HttpCallback<BaseModel>() {
            @Override
            public void onResult(BaseModel baseModel, int code) {
                // With code -1 the view is not called at all, so a failed redemption produces no
                // view callback.
                if (code != -1) {
                    view.onBaseModelReceived(baseModel);
                }
            }
        });
    }

}
