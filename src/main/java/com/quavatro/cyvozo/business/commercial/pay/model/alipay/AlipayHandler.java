/*
 * Handles the result message of an Alipay payment on the thread of the Looper this Handler is
 * bound to. For a message with what 1, the obj string is parsed into a PayResult, and its status
 * code picks the outcome. Status "9000" shows a success toast and posts gift-wall, gift-package
 * and order-result events. It also sends an encrypted status notice through PayCtrl and reports
 * success. Any other code posts a failed order-result event; known codes also show a matching
 * toast and report failure. The static orderId and source are shared by all instances and are read
 * only when the message is handled, so they must be set before it arrives.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.alipay;

import android.os.Handler;
import android.os.Message;

import com.cyvozo.gift.giftwall.event.GiftPackageChargeSuccessEvent;
import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.commercial.pay.model.PayCtrl;
import com.quavatro.cyvozo.mechanism.event.OrderResultEvent;
import com.quavatro.cyvozo.stats.UmengStats;

import de.greenrobot.event.EventBus;

/**
 * 支付宝处理消息handler
 *
 */
public class AlipayHandler extends Handler {
    /**
     * Order id of the payment in progress; being static, a second payment started before the first
     * result is handled overwrites it. It starts null, and String.valueOf would then send "null"
     * in the status notice.
     */
    public static String orderId;
    /**
     * Stats source label passed to every success and failure report; defaults to the empty string.
     */
    public static String source = "";
    @Override
    public void handleMessage(android.os.Message msg) {
        try {
            // Only what == 1 is handled; every other value falls to default and only reaches
            // super.handleMessage.
            switch (msg.what) {

                case 1:
                        try {
                            // obj must be the raw result string; anything else throws
                            // ClassCastException, caught below, which shows the system-error
                            // toast.
                            String payResult = (String) msg.obj;
                            PayResult result = new PayResult(payResult);
                            String resultStatus = result.getResultStatus();
                            // A null status would throw here and end in the same inner catch with
                            // the system-error toast.
                            if (resultStatus.equals("9000")) {
                                ToastUtil.show(AppContexts.getString4(R.string.charge_success));

                                GiftWallEvent giftWallEvent = new GiftWallEvent();
                                giftWallEvent.channel = "ali";
                                giftWallEvent.orderId = orderId;
                                EventBus.getDefault().post(giftWallEvent);

                                //礼物包充值成功
                                GiftPackageChargeSuccessEvent packageChargeSuccessEvent = new GiftPackageChargeSuccessEvent();
                                packageChargeSuccessEvent.channel = "ali";
                                EventBus.getDefault().post(packageChargeSuccessEvent);
                                
                                // OrderResultEvent carries the static orderId and true here; the
                                // failure path posts the same event with false.
                                EventBus.getDefault().post(new OrderResultEvent(true, orderId));
                                // subscribe() with no observer starts the status notice and
                                // ignores its reply.
                                PayCtrl.notifyPaymentStatus(String.valueOf(orderId), resultStatus, result.getResult()).subscribe();
                                UmengStats.reportChargeSuccess(source, "alipay");
                            } else {
                                // Posted before any code check, so every status other than 9000
                                // reports the order as failed, including codes not listed below;
                                // unlisted codes get no toast and no stats report.
                                EventBus.getDefault().post(new OrderResultEvent(false, orderId));
                                if ("4000".equals(resultStatus)) {
                                    String err = AppContexts.getString4(R.string.charge_alipay_pay_failure);
                                    com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(err);
                                    UmengStats.reportChargeFailure(source, "alipay", resultStatus, err);

                                } else if ("4001".equals(resultStatus)) {
                                    String err = AppContexts.getString4(R.string.charge_data_format_err);
                                    com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(err);
									UmengStats.reportChargeFailure(source, "alipay", resultStatus, err);
                                } else if ("4003".equals(resultStatus)) {
                                    String err = AppContexts.getString4(R.string.charge_useraccount_freezed);
                                    com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(err);
									UmengStats.reportChargeFailure(source, "alipay", resultStatus, err);

                                }else if ("4004".equals(resultStatus)) {
                                    String err = AppContexts.getString4(R.string.charge_user_unbinded);
                                    com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(err);
									UmengStats.reportChargeFailure(source, "alipay", resultStatus, err);

                                }else if ("4005".equals(resultStatus)) {
                                    String err = AppContexts.getString4(R.string.charge_user_notbind_binderr);
                                    com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(err);
									UmengStats.reportChargeFailure(source, "alipay", resultStatus, err);

                                }else if ("4006".equals(resultStatus)) {
                                    String err = AppContexts.getString4(R.string.charge_order_pay_failure);
                                    com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(err);
									UmengStats.reportChargeFailure(source, "alipay", resultStatus, err);

                                }else if ("4010".equals(resultStatus)) {
                                    String err = AppContexts.getString4(R.string.charge_rebind_account);
                                    com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(err);
									UmengStats.reportChargeFailure(source, "alipay", resultStatus, err);

                                } else if ("6000".equals(resultStatus)) {
                                    String err = AppContexts.getString4(R.string.charge_alipay_service_updating);
                                    com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(err);
									UmengStats.reportChargeFailure(source, "alipay", resultStatus, err);

                                } else if ("6001".equals(resultStatus)) {
                                    String err = AppContexts.getString4(R.string.charge_user_cancel_pay);
                                    com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(err);
									UmengStats.reportChargeFailure(source, "alipay", resultStatus, err);

                                } else if ("6002".equals(resultStatus)) {
                                    // 6002 shows the same cancel message as 6001.
                                    String err = AppContexts.getString4(R.string.charge_user_cancel_pay);
                                    com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(err);
									UmengStats.reportChargeFailure(source, "alipay", resultStatus, err);

                                } else if ("8000".equals(resultStatus)) {
                                    String err = AppContexts.getString4(R.string.charge_alipay_confirming);
                                    com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(err);
									// This branch and the exception path report the channel as
									// "ali", while the other failure branches use "alipay".
									UmengStats.reportChargeFailure(source, "ali", resultStatus, err);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(AppContexts.getString4(R.string.charge_system_err));
                            // -9999 is the status code reported when parsing or handling the
                            // result threw.
                            UmengStats.reportChargeFailure(source, "ali", "-9999", "系统异常");
                        }

                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // This outer catch guards the switch itself; exceptions from the payment body are
            // already caught by the inner block.
            e.printStackTrace();
        }
        // Runs after every message, whatever its what value.
        super.handleMessage(msg);
    }
}
