/*
 * Implements PaymentContract.PaymentApi by handing each call to PaymentRepository or, for the two
 * order-creation methods that return BeanResponse, to PayApi. Only fetchUserAccount and
 * fetchPaymentInfo move delivery to the Android main thread; the other methods return the source
 * Observable unchanged, so their subscribers choose the thread. Raw Observable locals are returned
 * through generic signatures, which Java accepts as an unchecked conversion, so the element type
 * is not checked here.
 */
package com.quavatro.cyvozo.business.commercial.pay.model;

import com.quavatro.cyvozo.business.commercial.pay.PaymentContract;
import com.quavatro.cyvozo.business.commercial.pay.entity.FirstChargeGiftModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class PaymentApiImpl implements PaymentContract.PaymentApi {

    @Override
    public Observable<ObjectResponse<UserAccountResultModel>> fetchUserAccount() {

        // observeOn moves only downstream notifications to the main thread; where the request
        // itself runs is set further up the chain.
        Observable observable = PaymentRepository.getInstance().getUserStatusInfo().observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    @Override
    public Observable<ObjectResponse<PaymentInfoListModel>> fetchPaymentInfo() {

        Observable observable = PaymentRepository.getInstance().getPaymentInfoList().observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    /**
     * Neither this method nor createPayment or fetchFirstChargeGift carries an override
     * annotation, and none adds observeOn, so results arrive on whatever thread the request emits
     * on.
     */
    public Observable<ObjectResponse<WxPaymentCreateModel>> createWxPayment(int chargeId, String manner, String extend_act, String extend_data) {
        Observable observable = PaymentRepository.getInstance().createWxPayment(chargeId, manner, extend_act, extend_data);
        return observable;
    }

    public Observable<ObjectResponse<PaymentCreateModel>> createPayment(int chargeId, String manner) {
        Observable observable = PaymentRepository.getInstance().createPayment(chargeId, manner);
        return observable;
    }

    public Observable<ObjectResponse<FirstChargeGiftModel>> fetchFirstChargeGift() {

        Observable observable = PaymentRepository.getInstance().getFirstChargeGift();
        return observable;
    }

    @Override
    public Observable fetchPayCards() {

        // Declared with a raw Observable type; the repository's stream carries ObjectResponse of
        // PayCardInfoListModel, with no thread switch.
        Observable observable = PaymentRepository.getInstance().getPayCardInfo();
        return observable;
    }

    @Override
    public Observable<BeanResponse<PaymentCreateModel>> createAlipayOrder(int id, String manner) {
        // Goes straight to PayApi rather than PaymentRepository, and yields a BeanResponse rather
        // than an ObjectResponse.
        return PayApi.getInstance().getPaymentCreate(id, manner);
    }

    @Override
    public Observable<BeanResponse<WxPaymentCreateModel>> createWeChatOrder(int id, String manner, String extra_act, String extra_data) {
        return PayApi.getInstance().getWxPaymentCreate(id, manner, extra_act, extra_data);
    }
}
