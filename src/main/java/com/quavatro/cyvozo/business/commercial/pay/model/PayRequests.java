/*
 * Builds and sends the pay-related HTTP requests. Each method creates a request parameter object
 * and fills its fields. It pairs that object with a BeanResponse told which model class to parse
 * the reply into, then returns the Observable from the sender. WeChat order creation and
 * createPayment share PaymentCreateParam and the same live-room rule. They differ only in the
 * WeChat signing flag and the two extend fields.
 */
package com.quavatro.cyvozo.business.commercial.pay.model;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.commercial.pay.entity.PayCardInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.model.req.PayCardInfoParam;
import com.quavatro.cyvozo.business.commercial.pay.model.req.PaymentCreateParam;
import com.quavatro.cyvozo.business.commercial.pay.model.req.PaymentInfoParam;
import com.quavatro.cyvozo.business.commercial.pay.model.req.UserStatusInfoRequestParams;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.network.http.RequestSender;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import rx.Observable;

public class PayRequests {

    public static Observable<BeanResponse<UserAccountResultModel>> getUserAccount() {

        // The account request carries only what UserStatusInfoRequestParams sets itself; no fields
        // are filled here.
        UserStatusInfoRequestParams param = new UserStatusInfoRequestParams();

        BeanResponse<UserAccountResultModel> inkeDefault = new BeanResponse<UserAccountResultModel>(
                UserAccountResultModel.class);
        return HttpRequests.send(param, inkeDefault, null, (byte) 0);
    }

    public static Observable<BeanResponse<PaymentInfoListModel>> getPaymentInfo(String source) {
        PaymentInfoParam param = new PaymentInfoParam();
        // The caller's source string goes out as the channel field, unchanged and possibly null.
        param.channel = source;
        BeanResponse<PaymentInfoListModel> rspInkeDefault = new BeanResponse<PaymentInfoListModel>(
                PaymentInfoListModel.class);

        return HttpRequests.send(param, rspInkeDefault, null, (byte) 0);

    }

    public static Observable<BeanResponse<WxPaymentCreateModel>> createWxPayment(int chargeId, String manner,
                                                                          String extend_act, String extend_data) {
        PaymentCreateParam param = new PaymentCreateParam();
        // channel is fixed at 0 in both order builders and in getPayCards, whatever the caller
        // passes.
        param.channel = 0;
        param.charge_id = chargeId;
        param.manner = manner;
        // wx_sign is set to "1" only on this WeChat path; createPayment leaves it at its default.
        param.wx_sign = "1";
        param.extend_act = extend_act;
        param.extend_data = extend_data;
        // live_id is attached only when the club manager reports a non-empty live id and the
        // floating view is not showing; for example, with a live id of "" or a visible floating
        // view the field keeps its default. getLiveId is read twice, once to test and once to
        // assign.
        if (!TextUtils.isEmpty(ClubManagerInstance.getInstance().getLiveId()) && !FloatingViewManager.getInstance().isVisible()) {
            param.live_id = ClubManagerInstance.getInstance().getLiveId();
        }
        BeanResponse<WxPaymentCreateModel> rspInkeDefault = new BeanResponse<WxPaymentCreateModel>(
                WxPaymentCreateModel.class);

        return HttpRequests.send(param, rspInkeDefault, null, (byte) 0);
    }

    public static Observable<BeanResponse<PaymentCreateModel>> createPayment(int chargeId, String manner) {
        PaymentCreateParam param = new PaymentCreateParam();
        param.channel = 0;
        param.charge_id = chargeId;
        param.manner = manner;
        // Same live-room rule as the WeChat order: both conditions must hold or live_id is left
        // unset.
        if (!TextUtils.isEmpty(ClubManagerInstance.getInstance().getLiveId()) && !FloatingViewManager.getInstance().isVisible()) {
            param.live_id = ClubManagerInstance.getInstance().getLiveId();
        }
        BeanResponse<PaymentCreateModel> rspInkeDefault = new BeanResponse<PaymentCreateModel>(
                PaymentCreateModel.class);

        return HttpRequests.send(param, rspInkeDefault, null, (byte) 0);
    }

    public static Observable<BeanResponse<PayCardInfoListModel>> getPayCards() {
        PayCardInfoParam param = new PayCardInfoParam();
        param.channel = 0;
        BeanResponse<PayCardInfoListModel> rspInkeDefault = new BeanResponse<PayCardInfoListModel>(
                PayCardInfoListModel.class);
        // Unlike the other methods, the card list goes through a RequestSender obtained with the
        // application context instead of HttpRequests, with the same null and 0 trailing
        // arguments.
        return RequestSender.getInstance(AppContexts.getApplication().getApplicationContext()).send(param, rspInkeDefault, null, (byte) 0);
    }
}
