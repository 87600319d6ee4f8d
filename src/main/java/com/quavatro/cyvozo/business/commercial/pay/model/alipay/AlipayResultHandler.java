/*
 * Turns the raw result string of an Alipay payment, delivered as a Message with what == 1, into
 * user feedback and app-wide events. PayResult parses msg.obj, and its result status picks the
 * branch. "9000" is the only success: it posts the gift wall and order events carrying roomId and
 * reports the status to the server through PayCtrl. Any other status posts a failed
 * OrderResultEvent and may show a toast. roomId is shared static state read by every event and by
 * the report, so it holds whatever value was last assigned before the message is handled.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.alipay;

import android.os.Handler;
import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.giftwall.event.GiftWallMessageEvent;
import com.cyvozo.gift.giftwall.event.GiftWallUpdateEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.pay.model.PayCtrl;
import com.quavatro.cyvozo.mechanism.event.OrderResultEvent;

import de.greenrobot.event.EventBus;

public class AlipayResultHandler extends Handler {
    /**
     * Static, so it is shared by all instances of this handler; it is read when the result message
     * is handled, not when the payment starts.
     */
    public static String roomId;

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                // Only what == 1 is handled; any other message falls through to default and is
                // passed on to super.handleMessage unchanged.
                case 1:
                    try {
                        // The cast throws ClassCastException if msg.obj is not a String; that and
                        // any parse failure land in the inner catch, which shows the generic
                        // system error toast.
                        PayResult payResult = new PayResult((String) msg.obj);
                        // If getResultStatus returns null, equals below throws
                        // NullPointerException, and the inner catch shows the system error toast
                        // instead of a failure message.
                        String tradeStatus = payResult.getResultStatus();
                        if (tradeStatus.equals("9000")) {
                            ToastUtils.show(ResourceUtils.getString(R.string.charge_success));

                            // Both gift wall events carry the tag "ali"; only the update event
                            // also carries roomId.
                            GiftWallUpdateEvent update = new GiftWallUpdateEvent();
                            update.title = "ali";
                            update.content = roomId;
                            EventBus.getDefault().post(update);

                            GiftWallMessageEvent event1 = new GiftWallMessageEvent();
                            event1.message = "ali";
                            EventBus.getDefault().post(event1);

                            EventBus.getDefault().post(new OrderResultEvent(true, roomId));
                            // Runs after the local events are posted; the Observable is subscribed
                            // without callbacks, so its outcome does not change what the user sees
                            // here.
                            PayCtrl.notifyPaymentStatus(String.valueOf(roomId), "9000", payResult.getResult()).subscribe();
                        } else {
                            // Posted before the status is inspected, so every non-success status
                            // sends it, including codes no branch below lists; those codes show no
                            // toast.
                            EventBus.getDefault().post(new OrderResultEvent(false, roomId));
                            String errorString;
                            if ("4000".equals(tradeStatus)) {
                                errorString = ResourceUtils.getString(R.string.charge_alipay_pay_failure);
                                ToastUtils.show(errorString);
                            } else if ("4001".equals(tradeStatus)) {
                                errorString = ResourceUtils.getString(R.string.charge_data_format_err);
                                ToastUtils.show(errorString);
                            } else if ("4003".equals(tradeStatus)) {
                                errorString = ResourceUtils.getString(R.string.charge_useraccount_freezed);
                                ToastUtils.show(errorString);
                            } else if ("4004".equals(tradeStatus)) {
                                errorString = ResourceUtils.getString(R.string.charge_user_unbinded);
                                ToastUtils.show(errorString);
                            } else if ("4005".equals(tradeStatus)) {
                                errorString = ResourceUtils.getString(R.string.charge_user_notbind_binderr);
                                ToastUtils.show(errorString);
                            } else if ("4006".equals(tradeStatus)) {
                                errorString = ResourceUtils.getString(R.string.charge_order_pay_failure);
                                ToastUtils.show(errorString);
                            } else if ("4010".equals(tradeStatus)) {
                                errorString = ResourceUtils.getString(R.string.charge_rebind_account);
                                ToastUtils.show(errorString);
                            } else if ("6000".equals(tradeStatus)) {
                                errorString = ResourceUtils.getString(R.string.charge_alipay_service_updating);
                                ToastUtils.show(errorString);
                            } else if ("6001".equals(tradeStatus)) {
                                errorString = ResourceUtils.getString(R.string.charge_user_cancel_pay);
                                ToastUtils.show(errorString);
                            } else if ("6002".equals(tradeStatus)) {
                                errorString = ResourceUtils.getString(R.string.charge_user_cancel_pay);
                                ToastUtils.show(errorString);
                            } else if ("8000".equals(tradeStatus)) {
                                errorString = ResourceUtils.getString(R.string.charge_alipay_confirming);
                                ToastUtils.show(errorString);
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        String errorString = ResourceUtils.getString(R.string.charge_system_err);
                        ToastUtils.show(errorString);
                    }
                    break;
                default:
                    break;

            }
        } catch (Exception e) {
            // Catches anything thrown outside the inner try, so super.handleMessage below still
            // runs.
            ThrowableExtension.printStackTrace(e);
        }
        super.handleMessage(msg);
    }
}
