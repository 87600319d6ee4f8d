/*
 * Shared base contracts for payment screens: a view that can show empty, hide loading or show an
 * error, an order API that creates Alipay or WeChat orders as observables, and actions that start
 * either payment.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public interface PayContract {

    /**
     * No method here uses T; the subcontracts shown bind it to ChargeActions.
     */
    interface PayView<T> {
        void showEmpty();

        void hideLoading();

        void showError();
    }

    interface PayOrderApi {

        Observable<BeanResponse<PaymentCreateModel>> createAlipayOrder(int id, String manner);

        Observable<BeanResponse<WxPaymentCreateModel>> createWeChatOrder(int id, String manner, String extra_act, String extra_data);
    }

    interface PayActions {
        void payWithWeChat(int id, String manner, String extra_act, String extra_data);

        void payWithAlipay(int id, String manner);
    }

}
