package com.quavatro.cyvozo.common.widget.webkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.a.a_2;
import com.a.b;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.widget.webkit.bridge.ActionFactory;
import com.quavatro.cyvozo.common.widget.webkit.bridge.action.JsBridgeAction;
import com.quavatro.cyvozo.entity.zhima.CertificationResult;
import com.quavatro.cyvozo.mechanism.event.CertificationSuccessEvent;
import com.quavatro.cyvozo.mechanism.event.ShareEvent;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.ErrorSubscriber;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.webkit.share.platform.ShareEntity;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import de.greenrobot.event.EventBus;
import rx.b.g;
import rx.c_2;

/**
 * JavaScript调用的方法(API)
 */
public class InKeJavaScript implements b {

    private static final String logTag = InKeJavaScript.class.getSimpleName();
    private SoftReference<WebView> webViewRef;
    private SoftReference<Context> contextRef;
    private JsBridgeCallback webJsListener;
    private a_2 certifier = a_2.a();
    private String[] errorMessages = null;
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
        ShareEntity entity = new ShareEntity(shareTitle, shareImg, "", shareUrl, "");
        EventBus.a().e(new ShareEvent(entity, false));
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
        if (null != this.webViewRef && null != this.webViewRef.get() && this.webViewRef.get().canGoBack()) {
            this.webViewRef.get().goBack();
            return true;
        }
        return false;
    }

    /**
     * 退出 activity。
     */
    @JavascriptInterface
    public void finish() {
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
            this.certifier.a(InKeJavaScript.this);
            HashMap<String, Object> options = new HashMap<>();
            options.put("DisableGravity", "True");
            this.certifier.a((Activity) this.contextRef.get(), serialNo, merchantId, options);
        }
    }

    @Override
    public void onFinish(boolean isCancelled, boolean isPassed, int errorCode) {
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
        if (StringUtils.isBlank(this.bizNo)) {
            return;
        }
        WebkitNetManager.requestCertification(this.bizNo,null)
                .b(new g<BeanResponse<CertificationResult>, Boolean>() {
                    @Override
                    public Boolean call(BeanResponse<CertificationResult> beanResponse) {
                        if (beanResponse == null || !beanResponse.success) {
                            ToastUtil.show(AppContexts.getString(R.string.fail_certification));
                        }
                        return beanResponse != null && beanResponse.success && beanResponse.getData() != null;
                    }
                })
                .b(new rx.b.b<BeanResponse<CertificationResult>>() {
                    @Override
                    public void call(BeanResponse<CertificationResult> beanResponse) {
                        CertificationResult result = beanResponse.getData();
                        if (result.result) {
                            ToastUtil.show(AppContexts.getString(R.string.success_certification));
                            if (null != certifier) {
                                certifier.a((b) null);
                                certifier = null;
                            }
                            EventBus.a().e(new CertificationSuccessEvent());
                        } else {
                            ToastUtil.show(AppContexts.getString(R.string.fail_certification));
                        }
                    }
                })
                .b(new DefaultSubscriber("InKeJavaScript requestCertificationResult()"))
        ;

    }

    @JavascriptInterface
    public void sendInkeNativeInfo(String json) {
        synchronized (this) {
            c_2.a(json)
                    .b(new g<String, Boolean>() {
                        @Override
                        public Boolean call(String json) {
                            return !StringUtils.isBlank(json);
                        }
                    })
                    .a(rx.e.a_2.b())
                    .e(new g<String, JsBridgeAction>() {
                        @Override
                        public JsBridgeAction call(String json) {
                            return new ActionFactory().createAction(json, InKeJavaScript.this.webJsListener);
                        }
                    })
                    .b(new g<JsBridgeAction, Boolean>() {
                        @Override
                        public Boolean call(JsBridgeAction action) {
                            return (action != null);
                        }
                    })
                    .b(new rx.b.b<JsBridgeAction>() {
                        @Override
                        public void call(JsBridgeAction action) {
                            action.runInBackground();
                        }
                    })
                    .a(rx.a.b.a_2.a())
                    .b(new ErrorSubscriber<JsBridgeAction>() {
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
