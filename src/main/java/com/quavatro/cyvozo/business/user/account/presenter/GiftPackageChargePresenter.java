/*
 * Drives the gift-package charge screen: it loads package info, package diamonds and first-charge
 * gift data, and starts WeChat or Alipay payments. Results go to a view held only through a
 * SoftReference, so every callback checks the reference before using the view. A payment runs in
 * three steps: pay picks the channel by its manner string, PaymentApiImpl creates the order, and
 * an Rx filter turns failed responses into toasts (code 604 also logs the user out). Orders that
 * pass are handed to WxPayManager, or to PayTask on a background thread. Before each payment
 * starts, the order id is stored outside the presenter: in WXPayEntryActivity.currentOrderId for
 * WeChat and in payHandler.roomId for Alipay.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.galleza.emperor.wxapi.WXPayEntryActivity;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.pay.PaymentContract;
import com.quavatro.cyvozo.business.commercial.pay.entity.FirstChargeGiftModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.model.PaymentApiImpl;
import com.quavatro.cyvozo.business.commercial.pay.model.alipay.AlipayResultHandler;
import com.quavatro.cyvozo.business.commercial.pay.model.wxpay.WxPayManager;
import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageGetModel;
import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageInfoModel;
import com.quavatro.cyvozo.business.user.account.model.IMyGiftPackageM;
import com.quavatro.cyvozo.business.user.account.model.MyGiftPackageM;
import com.quavatro.cyvozo.business.user.account.ui.view.GiftPackageChargeView;
import com.quavatro.cyvozo.mechanism.http.RequestCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.SoftReference;

import rx.Subscriber;
import rx.functions.Func1;

public class GiftPackageChargePresenter {

    /**
     * A soft reference does not keep the view alive, so get() may return null at any moment; each
     * use therefore checks both the reference and get().
     */
    private SoftReference<GiftPackageChargeView> view;
    private IMyGiftPackageM giftPackageModel;
    private Context context;
    /**
     * Receives the Alipay result from the pay thread as a message, and its roomId is set to the
     * order id just before that thread starts.
     */
    private AlipayResultHandler payHandler = new AlipayResultHandler();
    private PaymentApiImpl chargeModel;
    private IWXAPI wxApi;

    public GiftPackageChargePresenter(Context context, GiftPackageChargeView v) {
        this.context = context;
        view = new SoftReference<GiftPackageChargeView>(v);
        giftPackageModel = new MyGiftPackageM();
        chargeModel = new PaymentApiImpl();
        // payWithWeixin asks this instance whether WeChat is installed and which API level it
        // supports.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }

    /**
     * On success the loading indicator is dismissed and the info shown; on failure the view gets
     * showEmpty instead.
     */
    public void loadGiftPackageInfo() {
        giftPackageModel.reqGiftPackageInfo(new RequestCallback<MyGiftPackageInfoModel>() {

            @Override
            public void onSuccess(MyGiftPackageInfoModel listModel, int errorCode) {
                if (view != null && view.get() != null) {
                    view.get().dismissLoading();
                    view.get().showGiftPackageInfo(listModel);
                }
            }

            @Override
            public void onFail() {
                if (view != null && view.get() != null) {
                    view.get().showEmpty();
                }
            }
        });
    }

    /**
     * Chooses a channel by exact string match, and manner is passed on unchanged as the channel
     * argument of the create call. Any other value does nothing, and a null manner throws
     * NullPointerException from the string switch.
     */
    public void pay(int chargeId, String manner) {
        switch (manner) {
            case "weixin":
                payWithWeixin(chargeId, manner);
                break;
            case "alipay":
                payWithAlipay(chargeId, manner);
                break;
        }
    }

    /**
     * Works like loadGiftPackageInfo, but type is passed to the model and the result goes to
     * showGiftPackageDiamonds.
     */
    public void loadGiftPackageDiamonds(int type) {
        giftPackageModel.getGiftPackageDiamonds(type, new RequestCallback<MyGiftPackageGetModel>() {

            @Override
            public void onSuccess(MyGiftPackageGetModel myGiftPackageGetModel, int errorCode) {
                if (view != null && view.get() != null) {
                    view.get().dismissLoading();
                    view.get().showGiftPackageDiamonds(myGiftPackageGetModel);
                }
            }

            @Override
            public void onFail() {
                if (view != null && view.get() != null) {
                    view.get().showEmpty();
                }
            }
        });
    }

    /**
     * Each early exit below dismisses the view's progress first, so it does not stay on screen
     * when no order is created.
     */
    private void payWithWeixin(int chargeId, String manner) {
        boolean isWechatInstalled = wxApi.isWXAppInstalled();
        if (!isWechatInstalled) {
            if (view != null && view.get() != null) {
                view.get().dismissProgress();
            }
            ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
            return;
        }
        // WeChat pay needs an API level of at least 0x22000001; a lower value gets a toast asking
        // for another payment method.
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 0x22000001;
        if (!isPaySupported) {//不支持微信支付
            if (view != null && view.get() != null) {
                view.get().dismissProgress();
            }
            ToastUtils.show(ResourceUtils.getString(R.string.charge_unsupport_choose_another_paymethod));
            return;
        }

        // context is needed later to open the login page and to get WxPayManager, so without it no
        // order is created.
        if (context == null) {
            if (view != null && view.get() != null) {
                view.get().dismissProgress();
            }
            return;
        }

        chargeModel
                .createWxPayment(chargeId, manner, "", "")
                .filter(new Func1<ObjectResponse<WxPaymentCreateModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<WxPaymentCreateModel> rsp) {
                        WxPaymentCreateModel data = rsp.getData();
                        // A response passes only when success is set, data exists and dm_error is
                        // 0. Anything else stops here, so onNext only ever sees usable orders.
                        if ((rsp.success) && (data != null) && (data.dm_error == 0)) {
                            return true;
                        }
                        int errCode = rsp.getErrorCode();
                        String errmsg = rsp.getErrorMessage();

                        // Code 2008 shows the server's message. Code 604 also logs out and opens
                        // the login page, and any other code shows a generic failure; for example,
                        // success false with code 604 gives toast, logout, login page, progress
                        // dismissed, filtered out.
                        if (errCode == 2008) {
                            ToastUtils.show(errmsg);
                        } else if (604 == rsp.getErrorCode()) {
                            ToastUtils.show(errmsg);
                            UserManager.getInstance().logout();
                            LoginService module = ServiceCenter.get(LoginService.class);
                            module.openLoginPage(context);

                        } else {
                            ToastUtils.show(ResourceUtils.getString(R.string.charge_pay_failure));
                        }
                        if (view != null && view.get() != null) {
                            view.get().dismissProgress();
                        }
                        return false;
                    }
                }).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                // The raw Subscriber receives Object, so the response type is restored by a cast.
                ObjectResponse<WxPaymentCreateModel> rsp = (ObjectResponse<WxPaymentCreateModel>) o;
                handleWxPayResult(rsp);
            }

            @Override
            public void onCompleted() {
            }

            // Stream errors are printed and shown as a toast, and the progress is dismissed.
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastUtils.show(ResourceUtils.getString(R.string.charge_pay_failure));
                if (view != null && view.get() != null) {
                    view.get().dismissProgress();
                }
            }

            private void handleWxPayResult(ObjectResponse<WxPaymentCreateModel> rsp) {
                // Progress is dismissed before the validity check, so it also goes away when the
                // method returns early.
                if (view != null && view.get() != null) {
                    view.get().dismissProgress();
                }
                if (rsp == null || !rsp.isSuccess() || rsp.getData() == null) {
                    return;
                }
                WxPaymentCreateModel data = rsp.getData();
                // The order id goes into a static field, so only the most recent WeChat order is
                // kept there; it is set before the pay call.
                WXPayEntryActivity.currentOrderId = data.order;

                if (context == null) {
                    return;
                }
                if (view != null && view.get() != null) {
                    // The first-charge flag reaches the view before control passes to WeChat.
                    view.get().setIsFirstCharge(data.is_first_charge);
                }
                // WxPayManager takes the created order data as it is; this presenter does not see
                // the payment result.
                WxPayManager.getInstance(context).pay(data);
            }
        });
    }

    /**
     * 支付宝支付
     */
    public void payWithAlipay(int chargeId, String manner) {
        // Follows the same filter and subscribe flow as payWithWeixin but without the install
        // checks.
        chargeModel
                .createPayment(chargeId, manner)
                .filter(new Func1<ObjectResponse<PaymentCreateModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<PaymentCreateModel> rsp) {
                        PaymentCreateModel data = rsp.getData();
                        // This also requires a non-empty data.data, because that string is the pay
                        // info handed to startAlipay.
                        if (rsp.success && data != null &&
                                !TextUtils.isEmpty(data.data) && data.dm_error == 0) {
                            return true;
                        }
                        int errCode = rsp.getErrorCode();
                        String errmsg = rsp.getErrorMessage();

                        // Error codes are handled the same way as for WeChat: 2008 shows the
                        // message, 604 logs out and opens login, and anything else shows a generic
                        // failure toast.
                        if (errCode == 2008) {
                            ToastUtils.show(errmsg);
                        } else if (errCode == 604) {
                            ToastUtils.show(errmsg);
                            UserManager.getInstance().logout();
                            LoginService module = ServiceCenter.get(LoginService.class);
                            module.openLoginPage(context);
                        } else {
                            ToastUtils.show(ResourceUtils.getString(R.string.charge_pay_failure));
                        }
                        if (view != null && view.get() != null) {
                            view.get().dismissProgress();
                        }
                        return false;
                    }
                }).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                ObjectResponse<PaymentCreateModel> rsp = (ObjectResponse<PaymentCreateModel>) o;
                handleAlipayResult(rsp);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastUtils.show(ResourceUtils.getString(R.string.charge_pay_failure));
                if (view != null && view.get() != null) {
                    view.get().dismissProgress();
                }
            }

            private void handleAlipayResult(ObjectResponse<PaymentCreateModel> rsp) {
                if (view != null && view.get() != null) {
                    view.get().dismissProgress();
                }
                if (rsp == null || !rsp.isSuccess() || rsp.getData() == null) {
                    return;
                }
                PaymentCreateModel data = rsp.getData();
                // The order id is stored on the handler before startAlipay runs, so it is already
                // set when the result message arrives.
                payHandler.roomId = data.order;

                if (view != null && view.get() != null) {
                    view.get().setIsFirstCharge(data.is_first_charge);
                }

                startAlipay(data.data);
            }
        });
    }

    /**
     * PayTask.pay returns only when the Alipay flow ends, so it runs on a new thread. The result
     * string is then posted to payHandler instead of being handled here.
     */
    private void startAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask needs an Activity. With any other context the thread simply ends, and no
                // message is sent.
                if (context == null || !(context instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) context;
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo, true);

                // The handler receives what set to 1 and the raw result string as obj.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Any failure, whether a rejected response or a stream error, ends in showFirstChargeEmpty.
     * Only responses with a non-null data.data reach onNext.
     */
    public void loadFirstChargeGift() {
        chargeModel
                .fetchFirstChargeGift()
                .filter(new Func1<ObjectResponse<FirstChargeGiftModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<FirstChargeGiftModel> rsp) {
                        FirstChargeGiftModel data = rsp.getData();
                        if (rsp.success && data != null &&
                                data.dm_error == 0 && data.data != null) {
                            return true;
                        }
                        if (view != null && view.get() != null) {
                            view.get().showFirstChargeEmpty();
                        }
                        return false;
                    }
                }).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                ObjectResponse<FirstChargeGiftModel> rsp = (ObjectResponse<FirstChargeGiftModel>) o;
                handleFirstChargeGift(rsp);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (view != null && view.get() != null) {
                    view.get().showFirstChargeEmpty();
                }
            }

            private void handleFirstChargeGift(ObjectResponse<FirstChargeGiftModel> rsp) {
                // The filter already made sure data and data.data are non-null, so they are read
                // here without checks; gold, silver and effect_days become diamonds, shellfish and
                // free days.
                FirstChargeGiftModel sourceModels = rsp.getData();
                int diamonds = sourceModels.data.gold;
                int shellfish = sourceModels.data.silver;
                int freeDays = sourceModels.data.effect_days;
                if (view != null && view.get() != null) {
                    view.get().showFirstChargeGift(diamonds, shellfish, freeDays);
                }
            }
        });
    }
}
