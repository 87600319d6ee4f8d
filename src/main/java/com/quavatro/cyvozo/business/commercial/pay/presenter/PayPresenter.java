/*
 * Starts WeChat or Alipay payment for a charge id. Each path asks the model to create an order,
 * and a filter checks success, dm_error and the error code, choosing toasts, forced re-login and
 * the error view on failure. A good WeChat order is written into static WXPayEntryActivity fields
 * and OrderStore. A good Alipay order goes into static AlipayHandler fields, then PayTask runs on
 * the IO executor and its result string is posted to the handler. Order creation always goes
 * through model; subclasses add their own loads on top.
 */
package com.quavatro.cyvozo.business.commercial.pay.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.galleza.emperor.wxapi.WXPayEntryActivity;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.commercial.pay.ChargeContract;
import com.quavatro.cyvozo.business.commercial.pay.PayContract;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.model.alipay.AlipayHandler;
import com.quavatro.cyvozo.business.commercial.pay.model.wechat.OrderStore;
import com.quavatro.cyvozo.mechanism.event.OrderResultEvent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayThird;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;
import rx.functions.Func1;
import rx.Subscriber;

public class PayPresenter implements PayContract.PayActions {
    /**
     * Held as the raw PayView type because its type parameter plays no part here.
     */
    public PayContract.PayView view = null;
    public PayContract.PayOrderApi model = null;
    /**
     * Built once in the constructor from context; every WeChat check uses this instance.
     */
    public IWXAPI wxApi = null;
    protected Context context = null;
    /**
     * Receives the Alipay result Message that startAlipay posts from the IO thread.
     */
    private AlipayHandler handler = new AlipayHandler();
    private String TAG = PayPresenter.class.getSimpleName();

    /**
     * The model is accepted as ChargeModel but stored as PayOrderApi, so this class only creates
     * orders.
     */
    public PayPresenter(Context context, PayContract.PayView view, ChargeContract.ChargeModel model) {
        this.context = context;
        this.view = view;
        this.model = model;
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }


    /**
     * Guards run in order: WeChat installed, a supported API level of at least the given
     * threshold, and a non-null context. Each failure shows the error view and returns before any
     * order request.
     */
    public void payWithWeChat(int chargeId, String manner, String extraAct, String extraData) {

        if (!wxApi.isWXAppInstalled()) {
            view.showError();
            ToastUtil.show(AppContexts.getString4(R.string.share_not_install_tip));
            return;
        }

        //微信是否支持支付
        boolean hasSupport = wxApi.getWXAppSupportAPI() >= 570425345;
        if (hasSupport) {

            if (context == null) {
                view.showError();
                return;
            }

            model
                    .createWeChatOrder(chargeId, manner, extraAct, extraData)
                    .filter(new Func1<BeanResponse<WxPaymentCreateModel>, Boolean>() {
                        @Override
                        public Boolean call(BeanResponse<WxPaymentCreateModel> rsp) {
                            Boolean success = false;

                            WxPaymentCreateModel model = rsp.getData();
                            // dm_error must also be 0, so a successful wrapper with a non-zero
                            // dm_error still takes the failure branch.
                            if (rsp.success && model != null && model.dm_error == 0) {
                                success = true;
                            } else {
                                int error = rsp.getErrorCode();
                                String errormsg = rsp.getErrorMessage();
                                if (error == 2008) {
                                    ToastUtil.show(errormsg);
                                } else {
                                    if (604 == rsp.getErrorCode()) {
                                        ToastUtil.show(errormsg);
                                        UserManager.getInstance().logout();
                                        ServiceCenter.resolve(LoginService.class).login(context);
                                    } else {
                                        ToastUtil.show(AppContexts.getString4(R.string.charge_pay_failure));
                                    }
                                }
                                view.showError();
                                // Only the WeChat failure path posts this event; the Alipay filter
                                // does not.
                                EventBus.getDefault().post(new OrderResultEvent(false, ""));
                            }

                            return success;
                        }
                    })
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object rsp) {
                            handleWxOrder((BeanResponse<WxPaymentCreateModel>) rsp);
                        }

                        // Only records the created order, in the static WXPayEntryActivity fields
                        // and in OrderStore; nothing in this method calls into the WeChat API.
                        public void handleWxOrder(BeanResponse<WxPaymentCreateModel> rsp) {
                            view.showError();
                            WxPaymentCreateModel model = rsp.getData();
                            WXPayEntryActivity.currentOrderId = model.order;
                            // Turns the int into its decimal string; for example, 12 becomes "12".
                            WXPayEntryActivity.orderStatsId = chargeId + "";
                            // context is a mutable field, so it is checked again before the order
                            // is saved.
                            if (context != null) {
                                OrderStore.getInstance(context).save(model);
                            }
                        }
                    });
        } else {
            view.showError();
            ToastUtil.show(AppContexts.getString4(R.string.charge_unsupport_choose_another_paymethod));
        }
    }

    @Override
    public void payWithAlipay(int chargeId, String manner) {

        // Unlike WeChat, no install or context check runs before requesting the order; context is
        // only checked inside startAlipay.
        model
                .createAlipayOrder(chargeId, manner)
                .filter(new Func1<BeanResponse<PaymentCreateModel>, Boolean>() {
                    @Override
                    public Boolean call(BeanResponse<PaymentCreateModel> rsp) {
                        Boolean success = false;

                        PaymentCreateModel model = rsp.getData();

                        // data must also be non-empty, because it becomes the payInfo string
                        // handed to PayTask.
                        if (rsp.success && model != null && (!TextUtils.isEmpty(model.data)) && model.dm_error == 0) {
                            success = true;
                        } else {
                            int error = rsp.getErrorCode();
                            String errormsg = rsp.getErrorMessage();
                            if (error == 2008) {
                                ToastUtil.show(errormsg);
                            } else {
                                if (error == 604) {
                                    ToastUtil.show(errormsg);
                                    UserManager.getInstance().logout();
                                    ServiceCenter.resolve(LoginService.class).login(context);
                                } else {
                                    ToastUtil.show(AppContexts.getString4(R.string.charge_pay_failure));
                                }
                            }
                            // No OrderResultEvent is posted on this path.
                            view.showError();
                        }

                        return success;
                    }
                })
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object rsp) {
                        handleAlipayOrder((BeanResponse<PaymentCreateModel>) rsp);
                    }

                    public void handleAlipayOrder(BeanResponse<PaymentCreateModel> rsp) {
                        view.showError();

                        PaymentCreateModel model = rsp.getData();
                        // These are static fields, so each new Alipay order overwrites the values
                        // of the previous one.
                        AlipayHandler.orderId = model.order;
                        AlipayHandler.source = chargeId + "";
                        startAlipay(model.data);

                    }
                });
    }

    /**
     * Runs PayTask.pay, which blocks until the payment flow returns, on the IO executor rather
     * than the caller's thread. It then sends the result string to handler as a Message with what
     * 1 and records a tracking event.
     */
    private void startAlipay(String payInfo) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask needs an Activity, so with a null or non-Activity context the runnable
                // ends silently, with no message, toast or tracking.
                if (context == null || !(context instanceof Activity)) {
                    return;
                }

                Activity activity = (Activity) context;
                PayTask alipay = new PayTask(activity);

                // The second argument asks the SDK to show its own loading indicator while paying.
                String result = alipay.pay(payInfo, true);


                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
                //数据追踪埋点
                TrackPayThird info = new TrackPayThird();
                info.platform = "alipay";
                // Tracking runs after the result is sent, for every pay call that returns,
                // whatever its outcome.
                Trackers.getTracker().track(info);
            }
        };
        RxExecutors.Io.execute(payRunnable);
    }
}
