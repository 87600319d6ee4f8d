/*
 * Starts a WeChat payment whenever a gift wall pay event is posted on EventBus, between
 * registration in onCreate and unregistration in onDestroy. Each event checks that WeChat is
 * installed and supports payment, then asks the payment API to create an order. Failed responses
 * are filtered out with a toast, and error 604 also logs the user out and opens the login page. A
 * created order is stored in a static field of WXPayEntryActivity and handed to WxPayManager to
 * launch the payment.
 */
package com.quavatro.cyvozo.business.room.ui.activity.module;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galleza.emperor.wxapi.WXPayEntryActivity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.giftwall.pay.JSGiftWallPayModel;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.model.PaymentApiImpl;
import com.quavatro.cyvozo.business.commercial.pay.model.wxpay.WxPayManager;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivityDelegate;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;
import rx.Subscriber;
import rx.functions.Func1;

public class WxPayModule extends RoomActivityDelegate {
    public WxPayModule(@NonNull RoomActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(JSGiftWallPayModel event) {
        // Null events are ignored.
        if (event != null) {
            payWithWeixin(event);
        }
    }

    private void payWithWeixin(JSGiftWallPayModel event) {
        // A new WeChat API handle and PaymentApiImpl are created for each event, and neither is
        // kept in a field.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(ResourceUtils.getContext(), "YOUR_WECHAT_APP_ID");
        PaymentApiImpl mPayModel = new PaymentApiImpl();

        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
        } else {
            // minimum WeChat API level that supports payment
            boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
            // An older WeChat only gets a toast asking for another pay method, and no order
            // request is sent.
            if (!isPaySupported) {
                ToastUtils.show(ResourceUtils.getString(R.string.charge_unsupport_choose_another_paymethod));
            } else {
                // Sends the charge id, the fixed channel "weixin" and the extend fields from
                // event.data, which is read without a null check.
                mPayModel.createWxPayment(event.data.chargeId, "weixin",
                        event.data.extendAct, event.data.extendData)
                        .filter(new Func1<ObjectResponse<WxPaymentCreateModel>, Boolean>() {
                            @Override
                            public Boolean call(ObjectResponse< WxPaymentCreateModel > resultBaseModel) {
                                // A response passes only when success is true, data is non-null
                                // and dm_error is 0; anything else shows a toast and returns
                                // false, so onNext never receives it.
                                WxPaymentCreateModel model = resultBaseModel.getData();
                                //1.判断响应的code码是否是错误码
                                if (!resultBaseModel.success || model == null || model.dm_error != 0) {


                                    // Code 2008 shows the server's message; 604 shows it and also
                                    // logs out and opens login; every other failure shows the
                                    // generic pay failure text.
                                    if (resultBaseModel.getErrorCode() == 2008) {
                                        ToastUtils.show(resultBaseModel.getErrorMessage());


                                    } else if (604 == resultBaseModel.getErrorCode()) {
                                        ToastUtils.show(resultBaseModel.getErrorMessage());

                                        //handle login logic
                                        UserManager.getInstance().logout();
                                        // The room activity is passed as the context for opening
                                        // the login page.
                                        ServiceCenter.get(LoginService.class).openLoginPage(activity);
                                    } else {
                                        ToastUtils.show(ResourceUtils.getString(R.string.charge_pay_failure));
                                    }
                                    return false;
                                }
                                return true;
                            }
                        })
                        .subscribe(new Subscriber<ObjectResponse<WxPaymentCreateModel>>() {

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Request errors are printed and shown as a toast.
                                ThrowableExtension.printStackTrace(e);
                                // Request errors end with the same generic failure toast as
                                // unrecognized error codes.
                                ToastUtils.show(ResourceUtils.getString(R.string.charge_pay_failure));
                            }

                            @Override
                            public void onNext(ObjectResponse<WxPaymentCreateModel> result) {
                                handleResponse(result);
                            }

                            protected void handleResponse(ObjectResponse<WxPaymentCreateModel> response) {
                                // Checks success and data again; if either fails, nothing happens
                                // and no toast is shown.
                                if (response != null && response.isSuccess() && response.getData() != null) {
                                    WxPaymentCreateModel dataModel = response.getData();
                                    // The order id goes into a static field before pay starts, so
                                    // it is shared across the process and overwritten by each new
                                    // order.
                                    WXPayEntryActivity.currentOrderId = dataModel.order;
                                    WxPayManager.getInstance(activity).pay(dataModel);
                                }

                            }

                        });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy stops further pay events from reaching this
        // destroyed module.
        EventBus.getDefault().unregister(this);
    }
}
