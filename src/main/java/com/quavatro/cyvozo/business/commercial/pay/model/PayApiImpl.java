/*
 * Implements the charge screen's model contract by delegating every call to the PayApi singleton.
 * The account and payment-list fetches are moved to the Android main thread with observeOn, so
 * their subscribers can touch views directly. The two order-creation calls and the card fetch
 * return the request Observable as it is.
 */
package com.quavatro.cyvozo.business.commercial.pay.model;

import com.quavatro.cyvozo.business.commercial.pay.ChargeContract;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import rx.Observable;

public class PayApiImpl implements ChargeContract.ChargeModel {
    @Override
    public Observable<BeanResponse<UserAccountResultModel>> fetchAccount()  {
        return PayApi.getInstance().getUserAccount().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<BeanResponse<PaymentInfoListModel>> fetchPaymentList(String source) {
        return PayApi.getInstance().getPaymentInfo(source).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<BeanResponse<WxPaymentCreateModel>> createWeChatOrder(int chargeId, String manner, String extend_act, String extend_data) {
        return PayApi.getInstance().getWxPaymentCreate(chargeId, manner, extend_act, extend_data);
    }

    @Override
    public Observable<BeanResponse<PaymentCreateModel>> createAlipayOrder(int chargeId, String manner) {
        return PayApi.getInstance().getPaymentCreate(chargeId, manner);
    }

    @Override
    public Observable fetchPayCards() {
        // Returns a raw Observable, so callers get no compile-time element type and must cast;
        // unlike the two fetches above, it is not moved to the main thread.
        return PayApi.getInstance().getPayCards();
    }
}
