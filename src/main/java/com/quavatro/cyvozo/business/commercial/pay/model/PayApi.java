/*
 * Gives the pay screens one shared, lazily created object. Each of its methods hands its arguments
 * straight to the matching static builder in PayRequests and returns that Observable unchanged. No
 * scheduler is added here, so any thread switching is left to callers such as PayApiImpl.
 */
package com.quavatro.cyvozo.business.commercial.pay.model;

import com.quavatro.cyvozo.business.commercial.pay.entity.PayCardInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import rx.Observable;

public class PayApi {

    /**
     * volatile makes the double-checked locking in getInstance sound; without it another thread
     * could see a non-null reference to a PayApi whose construction is not yet visible.
     */
    private static volatile PayApi instance;

    public static PayApi getInstance() {

        if (instance == null) {
            synchronized (PayApi.class) {
                // Checked again under the lock because two threads can both pass the first check;
                // only the first to enter creates the instance.
                if (instance == null) {
                    instance = new PayApi();
                }
            }
        }

        return instance;
    }

    public Observable<BeanResponse<UserAccountResultModel>> getUserAccount() {
        return com.quavatro.cyvozo.business.commercial.pay.model.PayRequests.getUserAccount();
    }


    public Observable<BeanResponse<PaymentInfoListModel>> getPaymentInfo(String channel) {
        return com.quavatro.cyvozo.business.commercial.pay.model.PayRequests.getPaymentInfo(channel);
    }


    public Observable<BeanResponse<WxPaymentCreateModel>> getWxPaymentCreate(int chargeId, String manner, String extend_act, String extend_data) {
        return PayRequests.createWxPayment(chargeId, manner, extend_act, extend_data);
    }

    public Observable<BeanResponse<PaymentCreateModel>> getPaymentCreate(int chargeId, String manner) {
        return PayRequests.createPayment(chargeId, manner);
    }

    public Observable<BeanResponse<PayCardInfoListModel>> getPayCards() {
        return PayRequests.getPayCards();
    }
}
