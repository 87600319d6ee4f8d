/*
 * Handles the WeChat SDK pay callback for the order held in the static currentOrderId. onCreate
 * and onNewIntent hand the intent to handleIntent, which calls back onResp; requests are ignored.
 * On a pay success it reports the status through PayCtrl, posts gift-wall events and reports
 * success to stats. A cancel or other failure shows a toast and reports a failure with a reason
 * tag, and the activity finishes after any response.
 */
package com.galleza.emperor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galleza.emperor.R;
import com.cyvozo.gift.giftwall.event.GiftPackageChargeSuccessEvent;
import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.commercial.pay.model.PayCtrl;
import com.quavatro.cyvozo.stats.UmengStats;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static and written outside this class; both are read when a pay response arrives and start
     * empty, so a response before they are set reports empty ids.
     */
    public static String currentOrderId = "";
    public static String orderStatsId = "";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        //判断是否支付成功
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 0 is success; ERR_USER_CANCEL is split out because it gets its own toast and reason
            // text.
            if (resp.errCode == 0) {
                // Reports status "0" with an empty third argument; subscribe() with no arguments
                // only starts the call, and no result is handled here.
                PayCtrl.notifyPaymentStatus(String.valueOf(currentOrderId), String.valueOf(0), "").subscribe();
                ToastUtil.show(AppContexts.getString(R.string.e2));

                // The order id lets GiftWallEvent listeners match the charge; the gift package
                // event carries no data.
                GiftWallEvent roomChargeSuccessEvent = new GiftWallEvent();
                roomChargeSuccessEvent.orderId = currentOrderId;
                EventBus.getDefault().post(roomChargeSuccessEvent);

                EventBus.getDefault().post(new GiftPackageChargeSuccessEvent());

                UmengStats.reportChargeSuccess(orderStatsId, "weixin");

                IKLog.debug("userid:" + UserManager.getInstance().getUid() + "currentOrderId:" + currentOrderId + "currencyType:" + PayCtrl.getPayCurrency());

            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {//用户取消支付
                ToastUtil.show(AppContexts.getString(R.string.e5));
                UmengStats.reportChargeFailure(orderStatsId, "weixin",
                        resp.errCode + "", AppContexts.getString(R.string.e5));
            } else {//其他的
                ToastUtil.show(AppContexts.getString(R.string.dv));
                // Maps the SDK code to a reason tag for the failure report. ERR_OK and any
                // unlisted code get the same tag as ERR_UNSUPPORT, and ERR_OK cannot arrive here
                // since 0 is handled above.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_COMM:
                        UmengStats.reportChargeFailure(orderStatsId, "weixin",
                                resp.errCode + "", "sdk_err_comm");
                        break;
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                        UmengStats.reportChargeFailure(orderStatsId, "weixin",
                                resp.errCode + "", "sdk_err_sent_failed");
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        UmengStats.reportChargeFailure(orderStatsId, "weixin",
                                resp.errCode + "", "sdk_err_unsupport");
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        UmengStats.reportChargeFailure(orderStatsId, "weixin",
                                resp.errCode + "", "sdk_err_auth_denied");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                    default:
                        UmengStats.reportChargeFailure(orderStatsId, "weixin",
                                resp.errCode + "", "sdk_err_unsupport");
                        break;
                }
            }
        }
        // Runs for every response, pay or not, so the activity closes once the SDK has delivered
        // its result.
        finish();
    }

}
