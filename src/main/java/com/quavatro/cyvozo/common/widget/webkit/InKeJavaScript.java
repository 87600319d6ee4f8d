/*
 * Methods that page script can call through @JavascriptInterface, plus the listener for the
 * ZMCertification SDK. Script calls arrive off the main thread. Share data goes out as an EventBus
 * ShareEvent, while navigation and activity calls act on a WebView and Context held through soft
 * references. JSON from sendInkeNativeInfo becomes a JsBridgeAction through ActionFactory, which
 * runs first on an io thread and then on the main thread. Certification is a chain:
 * openZhiMaCredit stores the serial number and starts the SDK, onFinish handles the SDK result,
 * and a pass leads to a server check that posts CertificationSuccessEvent when it confirms.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.widget.webkit.bridge.ActionFactory;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.entity.zhima.CertificationResult;
import com.quavatro.cyvozo.mechanism.event.CertificationSuccessEvent;
import com.quavatro.cyvozo.mechanism.event.ShareEvent;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.ErrorSubscriber;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.webkit.share.platform.ShareEntity;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.zmxy.ZMCertification;
import com.zmxy.ZMCertificationListener;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * JavaScript调用的方法(API)
 */
public class InKeJavaScript implements ZMCertificationListener {

    private static final String logTag = InKeJavaScript.class.getSimpleName();
    /**
     * Soft references let the WebView and Context be collected. Every use checks both the
     * reference and its get() for null, and a cleared reference makes the call do nothing, or
     * return false in goBackToBeforePage.
     */
    private SoftReference<WebView> webViewRef;
    private SoftReference<Context> contextRef;
    private JsBridgeCallback webJsListener;
    /**
     * Set to null after a confirmed certification, which turns later openZhiMaCredit calls into
     * no-ops.
     */
    private ZMCertification certifier = ZMCertification.getInstance();
    /**
     * Loaded once in the constructor. onFinish indexes it directly by the SDK error code.
     */
    private String[] errorMessages = null;
    /**
     * Holds the serial number of the latest certification. requestCertification returns early
     * while it is blank, so openZhiMaCredit must set it first.
     */
    private String bizNo = "";
    private String shareTitle,
            shareImg,
            shareUrl;

    public InKeJavaScript(WebView webView, Context context) {
        this.webViewRef = new SoftReference<>(webView);
        this.contextRef = new SoftReference<>(context);
        errorMessages = AppContexts.getResources2().getStringArray(R.array.zhima_credit_error_msg);
    }

    /**
     * 获取分享数据。
     */
    @JavascriptInterface
    public void getShareData(String title, String img, String url){
        shareTitle = title;
        shareImg = img;
        shareUrl = url;
        // The page's title, image and URL go into the entity, with empty strings in the two
        // remaining text slots.
        ShareEntity entity = new ShareEntity(shareTitle, shareImg, "", shareUrl, "");
        EventBus.getDefault().post(new ShareEvent(entity, false));
    }

    /**
     * 设置 WEB 接口调用的监听器。
     */
    public void setJsListener(JsBridgeCallback inkeWebJsListener) {
        this.webJsListener = inkeWebJsListener;
    }

    /**
     * 退回上一个页面。
     *
     * @return 返回 true 如果能退回。
     */
    @JavascriptInterface
    public boolean goBackToBeforePage() {
        // Script calls come on the bridge thread: the WebView is asked and moved on the main
        // thread, and the answer is waited for here.
        FutureTask<Boolean> back = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (null != webViewRef && null != webViewRef.get() && webViewRef.get().canGoBack()) {
                    webViewRef.get().goBack();
                    return true;
                }
                return false;
            }
        });
        // This must not be called on the main thread, because get() would then block the same
        // looper that has to run the task.
        new Handler(Looper.getMainLooper()).post(back);
        try {
            return back.get();
        } catch (Exception e) {
            // An interruption or a failure inside the task returns false, the same result as
            // having no page to go back to.
            return false;
        }
    }

    /**
     * 退出 activity。
     */
    @JavascriptInterface
    public void finish() {
        // Only an Activity context can be finished, so any other context makes this call a no-op.
        if (null != this.contextRef && null != this.contextRef.get() && this.contextRef.get() instanceof Activity) {
            ((Activity) this.contextRef.get()).finish();
        }
    }

    /**
     * 打开相册
     */
    @JavascriptInterface
    public void openGallary() {
        if (null != this.contextRef && null != this.contextRef.get() && this.contextRef.get() instanceof Activity) {
            // The picked image comes back to the host activity's onActivityResult under request
            // code 4, so that handler must check for the same code.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            ((Activity) this.contextRef.get()).startActivityForResult(intent, 4);
        }
    }

    /**
     * 打开芝麻信用认证。
     */
    @JavascriptInterface
    public void openZhiMaCredit(String serialNo, String merchantId) {
        if (null != this.certifier && null != this.contextRef && null != this.contextRef.get() && this.contextRef.get() instanceof Activity) {
            this.bizNo = serialNo;
            // The listener is registered on each call, so this bridge receives onFinish for the
            // flow it starts.
            this.certifier.setZMCertificationListener(InKeJavaScript.this);
            HashMap<String, Object> options = new HashMap<>();
            options.put("DisableGravity", "True");
            this.certifier.startCertification((Activity) this.contextRef.get(), serialNo, merchantId, options);
        }
    }

    @Override
    public void onFinish(boolean isCancelled, boolean isPassed, int errorCode) {
        // Cancellation is checked first and a pass second. Only after both does an error code pick
        // a message: with five messages, codes 1 to 4 show text, while 0, negative codes and 5 or
        // more show nothing.
        if (isCancelled) {
            ToastUtil.show(AppContexts.getString(R.string.cancel_certification));
            return;
        }
        if (isPassed) {
            requestCertification();
            return;
        }
        if (errorCode > 0 && null != this.errorMessages && errorCode < this.errorMessages.length) {
            ToastUtil.show(this.errorMessages[errorCode]);
        }
    }

    private void requestCertification() {
        // Without a serial number from openZhiMaCredit there is nothing to check.
        if (StringUtils.isBlank(this.bizNo)) {
            return;
        }
        WebkitNetManager.requestCertification(this.bizNo,null)
                .filter(new Func1<BeanResponse<CertificationResult>, Boolean>() {
                    @Override
                    public Boolean call(BeanResponse<CertificationResult> beanResponse) {
                        // A missing or failed response shows the failure toast. A successful
                        // response with no data is also dropped, but with no toast.
                        if (beanResponse == null || !beanResponse.success) {
                            ToastUtil.show(AppContexts.getString(R.string.fail_certification));
                        }
                        return beanResponse != null && beanResponse.success && beanResponse.getData() != null;
                    }
                })
                .doOnNext(new Action1<BeanResponse<CertificationResult>>() {
                    @Override
                    public void call(BeanResponse<CertificationResult> beanResponse) {
                        CertificationResult result = beanResponse.getData();
                        // result.result decides the outcome. On success the SDK listener is
                        // detached and certifier is cleared, so this bridge makes no further
                        // certification calls.
                        if (result.result) {
                            ToastUtil.show(AppContexts.getString(R.string.success_certification));
                            if (null != certifier) {
                                certifier.setZMCertificationListener(null);
                                certifier = null;
                            }
                            EventBus.getDefault().post(new CertificationSuccessEvent());
                        } else {
                            ToastUtil.show(AppContexts.getString(R.string.fail_certification));
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("InKeJavaScript requestCertificationResult()"))
        ;

    }

    @JavascriptInterface
    public void sendInkeNativeInfo(String json) {
        // The lock covers only building and subscribing the chain, not the actions, which run
        // later on other threads.
        synchronized (this) {
            Observable.just(json)
                    .filter(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String json) {
                            // Blank JSON ends the chain before any thread switch.
                            return !StringUtils.isBlank(json);
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<String, JsBridgeAction>() {
                        @Override
                        public JsBridgeAction call(String json) {
                            // The action is built on the io thread, and the next filter drops a
                            // null result.
                            return new ActionFactory().createAction(json, InKeJavaScript.this.webJsListener);
                        }
                    })
                    .filter(new Func1<JsBridgeAction, Boolean>() {
                        @Override
                        public Boolean call(JsBridgeAction action) {
                            return (action != null);
                        }
                    })
                    .doOnNext(new Action1<JsBridgeAction>() {
                        @Override
                        public void call(JsBridgeAction action) {
                            // The background step runs on the io thread before the switch, so
                            // runOnMainThread for the same action always comes after it.
                            action.runInBackground();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorSubscriber<JsBridgeAction>() {
                        @Override
                        protected void onFailure() {
                        }

                        @Override
                        public void onNext(JsBridgeAction action) {
                            action.runOnMainThread();
                        }
                    });
        }
    }
}
