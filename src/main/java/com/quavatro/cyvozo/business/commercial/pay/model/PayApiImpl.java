package com.quavatro.cyvozo.business.commercial.pay.model;

import com.quavatro.cyvozo.business.commercial.pay.ChargeContract;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import rx.c_2;

/**
 * ChargeModel backed by the PayApi singleton.
 */
public class PayApiImpl implements ChargeContract.ChargeModel {
    @Override
    public c_2<BeanResponse<UserAccountResultModel>> fetchAccount()  {
        // Only fetchAccount and fetchPaymentList apply this extra .a(...) step; the other three
        // return the PayApi result as is.
        return PayApi.getInstance().getUserAccount().a(rx.a.b.a_2.a());
    }

    @Override
    public c_2<BeanResponse<PaymentInfoListModel>> fetchPaymentList(String source) {
        return PayApi.getInstance().getPaymentInfo(source).a(rx.a.b.a_2.a());
    }

    @Override
    public c_2<BeanResponse<WxPaymentCreateModel>> getWxPaymentCreate(int chargeId, String manner, String extend_act, String extend_data) {
        return PayApi.getInstance().getWxPaymentCreate(chargeId, manner, extend_act, extend_data);
    }

    @Override
    public c_2<BeanResponse<PaymentCreateModel>> getPaymentCreate(int chargeId, String manner) {
        return PayApi.getInstance().getPaymentCreate(chargeId, manner);
    }

    @Override
    public c_2 fetchPayCards() {
        return PayApi.getInstance().getPayCards();
    }
}
