/*
 * Process-wide singleton that holds no state of its own and forwards each call to the matching
 * static PaymentRequests method, returning its Observable unchanged. It adds no thread switching,
 * caching or error handling, so PaymentApiImpl and any other caller decide scheduling and failure
 * handling.
 */
package com.quavatro.cyvozo.business.commercial.pay.model;

import com.quavatro.cyvozo.business.commercial.pay.entity.FirstChargeGiftModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PayCardInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import rx.Observable;

public class PaymentRepository {

    /**
     * Double-checked locking: the unlocked check skips the monitor once the instance exists, and
     * the locked recheck stops two threads that both saw null from each building an instance.
     */
    public static PaymentRepository getInstance() {
        if (instance == null) {
            synchronized (PaymentRepository.class) {
                if (instance == null) {
                    instance = new PaymentRepository();
                }
            }
        }
        return instance;
    }

    /**
     * volatile ensures a thread reading a non-null reference outside the lock also sees the
     * finished construction, which the unlocked check in getInstance depends on.
     */
    private volatile static PaymentRepository instance;

    /**
     * 获取用户钱包，控制状态信息
     */
    public Observable<ObjectResponse<UserAccountResultModel>> getUserStatusInfo() {

        Observable observable = PaymentRequests.requestUserStatusInfo();
        return observable;
    }

    /**
     * 获取支付档列表，支付渠道
     */
    public Observable<ObjectResponse<PaymentInfoListModel>> getPaymentInfoList() {

        Observable observable = PaymentRequests.requestPaymentInfo();
        return observable;
    }

    /**
     * Wraps the WeChat-specific request, passing the extend arguments through untouched;
     * createPayment sends only chargeId and manner.
     */
    public Observable<ObjectResponse<WxPaymentCreateModel>> createWxPayment(int chargeId, String manner, String extend_act, String extend_data) {

        Observable observable = PaymentRequests.requestWxPaymentCreate(chargeId, manner, extend_act, extend_data);
        return observable;
    }

    /**
     * 创建支付订单
     *
     * @param chargeId 充值档ID
     * @param manner   支付方式
     */
    public Observable<ObjectResponse<PaymentCreateModel>> createPayment(int chargeId, String manner) {

        Observable observable = PaymentRequests.requestPaymentCreate(chargeId, manner);
        return observable;
    }

    /**
     * 获取充值页面的首冲礼物信息
     */
    public Observable<ObjectResponse<FirstChargeGiftModel>> getFirstChargeGift() {
        Observable observable = PaymentRequests.requestFirstChargeGift();
        return observable;
    }

    /**
     * 获取充值页面支付信息以及充值档列表
     */
    public Observable<ObjectResponse<PayCardInfoListModel>> getPayCardInfo() {

        Observable observable = PaymentRequests.requestPayCardInfo();
        return observable;
    }
}
