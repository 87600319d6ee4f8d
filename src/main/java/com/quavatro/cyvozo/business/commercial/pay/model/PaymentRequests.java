/*
 * Builds each payment-related HTTP call as an Observable: a request-parameter object is filled in,
 * an ObjectResponse is bound to the expected model class so the reply can be parsed into it, and
 * both go to a requester. Lookups use HttpRequester.requestGet, the two order creations use
 * requestPost, and the charge-page info goes through NetworkRequester instead. All methods are
 * static and share no state, so each call builds fresh params and response holders.
 */
package com.quavatro.cyvozo.business.commercial.pay.model;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.pay.entity.FirstChargeGiftModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PayCardInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.model.req.FirstChargeGiftParam;
import com.quavatro.cyvozo.business.commercial.pay.model.req.PayCardInfoParam;
import com.quavatro.cyvozo.business.commercial.pay.model.req.PaymentCreateParam;
import com.quavatro.cyvozo.business.commercial.pay.model.req.PaymentInfoParam;
import com.quavatro.cyvozo.business.commercial.pay.model.req.UserStatusInfoRequestParams;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.http.NetworkRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import rx.Observable;

/**
 * 请求（Request）相关
 */
public class PaymentRequests {

    /**
     * 获取用户钱包，控制以及状态等信息
     */
    public static Observable<ObjectResponse<UserAccountResultModel>> requestUserStatusInfo() {

        // No fields are set here, so the request carries only what the params class provides
        // itself.
        UserStatusInfoRequestParams params = new UserStatusInfoRequestParams();

        // The class literal tells ObjectResponse which model to build, since the generic type is
        // erased at runtime.
        ObjectResponse<UserAccountResultModel> rspInkeDefault = new ObjectResponse<UserAccountResultModel>(UserAccountResultModel.class);

        Observable observable = HttpRequester.requestGet(params, rspInkeDefault, null, (byte) 0);

        return observable;
    }

    /**
     * 获取支付渠道 以及 支付档列表
     */
    public static Observable<ObjectResponse<PaymentInfoListModel>> requestPaymentInfo() {

        PaymentInfoParam params = new PaymentInfoParam();
        // channel is a String here, while the create and pay-card params take the int 0.
        params.channel = "0";
        ObjectResponse<PaymentInfoListModel> rspInkeDefault = new ObjectResponse<PaymentInfoListModel>(PaymentInfoListModel.class);

        Observable observable = HttpRequester.requestGet(params, rspInkeDefault, null, (byte) 0);
        return observable;
    }

    /**
     * 创建微信支付订单
     *
     * @param chargeId 充值档ID
     * @param manner   支付方式
     */
    public static Observable<ObjectResponse<WxPaymentCreateModel>> requestWxPaymentCreate(int chargeId, String manner, String extend_act, String extend_data) {

        // Same params type as requestPaymentCreate, plus wx_sign and the two extend fields;
        // channel and charge_id are set the same way in both.
        PaymentCreateParam params = new PaymentCreateParam();
        params.channel = 0;
        params.charge_id = chargeId;
        params.manner = manner;
        params.wx_sign = "1";
        params.extend_act = extend_act;
        params.extend_data = extend_data;

        ObjectResponse<WxPaymentCreateModel> rspInkeDefault = new ObjectResponse<WxPaymentCreateModel>(WxPaymentCreateModel.class);

        // POST rather than GET, as in requestPaymentCreate; both order-creation calls post their
        // params.
        Observable observable = HttpRequester.requestPost(params, rspInkeDefault, null, (byte) 0);

        return observable;
    }

    /**
     * 创建支付订单
     *
     * @param chargeId 充值档ID
     * @param manner   支付方式
     */
    public static Observable<ObjectResponse<PaymentCreateModel>> requestPaymentCreate(int chargeId, String manner) {
        // wx_sign and the extend fields are not set, so they keep whatever defaults
        // PaymentCreateParam gives them.
        PaymentCreateParam params = new PaymentCreateParam();
        params.channel = 0;
        params.charge_id = chargeId;
        params.manner = manner;
        ObjectResponse<PaymentCreateModel> rspInkeDefault = new ObjectResponse<>(PaymentCreateModel.class);
        Observable observable = HttpRequester.requestPost(params, rspInkeDefault, null, (byte) 0);
        return observable;
    }

    /**
     * 首充送礼功能
     */
    public static Observable<ObjectResponse<FirstChargeGiftModel>> requestFirstChargeGift() {
        // No parameters are set; the request is a plain GET.
        FirstChargeGiftParam params = new FirstChargeGiftParam();
        ObjectResponse<FirstChargeGiftModel> rspInkeDefault = new ObjectResponse<>(FirstChargeGiftModel.class);
        Observable observable = HttpRequester.requestGet(params, rspInkeDefault, null, (byte) 0);
        return observable;
    }

    /**
     * 获取充值页面信息
     */
    public static Observable<ObjectResponse<PayCardInfoListModel>> requestPayCardInfo() {

        // channel is the int 0 here, matching the create requests.
        PayCardInfoParam params = new PayCardInfoParam();
        params.channel = 0;
        ObjectResponse<PayCardInfoListModel> rspInkeDefault = new ObjectResponse<>(PayCardInfoListModel.class);
        // Unlike the other methods this goes through NetworkRequester.getInstance(...).request
        // rather than HttpRequester, passing the application context taken from the context
        // ResourceUtils.getContext() returns.
        Observable observable = NetworkRequester.getInstance(ResourceUtils.getContext().getApplicationContext()).request(params, rspInkeDefault, null, (byte) 0);
        return observable;
    }
}
