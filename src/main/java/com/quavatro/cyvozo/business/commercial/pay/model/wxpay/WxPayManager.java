/*
 * Sends a WeChat Pay request through the WeChat open SDK, built from a server-created payment
 * model, and then records a tracking event. getInstance lazily creates the single instance but
 * builds a fresh IWXAPI into the static wxApi on every call, so pay depends on getInstance having
 * run first.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.wxpay;

import android.content.Context;

import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayThird;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayManager {
    private static WxPayManager instance;

    private static IWXAPI wxApi;

    public static WxPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new WxPayManager();
        }
        // Built from the application context on every call, replacing any earlier wxApi even when
        // the instance already exists.
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID");
        return instance;
    }

    public void pay(WxPaymentCreateModel wxPaymentCreateModel) {
        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = wxPaymentCreateModel.partnerid;
        payReq.prepayId = wxPaymentCreateModel.prepayid;
        // The package value is fixed, while the other signed fields are copied from the model as
        // they are.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = wxPaymentCreateModel.noncestr;
        payReq.timeStamp = wxPaymentCreateModel.timestamp;
        payReq.sign = wxPaymentCreateModel.sign;
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxApi.sendReq(payReq);
        TrackPayThird helperTrack = new TrackPayThird();
        helperTrack.platform = "weixin";
        Trackers.getTracker().track(helperTrack);
    }
}
