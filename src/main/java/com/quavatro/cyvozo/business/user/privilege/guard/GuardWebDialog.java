/*
 * Dialog that hosts a full-size transparent web view and serves as that view's JavaScript-bridge
 * and UI callback. The URL comes from handleWebKitParam and is loaded only when show runs, so the
 * param must be handled first. Back presses step back through the web history before the dialog
 * closes, and the page can close the dialog through jsClosePage or onFinish. Clicks on the
 * container pass through the visitor-check aspect, which uses a join point built once in the
 * static initializer and a GuardWebDialogClickClosure that later calls onClickBody.
 */
package com.quavatro.cyvozo.business.user.privilege.guard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorCheckAspect;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebChromeClient;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebView;
import com.quavatro.cyvozo.common.widget.webkit.InkeWebViewClient;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.WebJsLoginHelper;
import com.quavatro.cyvozo.common.widget.webkit.WebViewUiCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.InkeJsLoginModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJavaScriptPayModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.LivePreInfoModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedPocketShareModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RightButtonModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.ShareInfoModel;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedeemDiamondModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.WxEmpowerModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.SetTitleModel;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeHandlers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GuardWebDialog extends CommonDialog implements View.OnClickListener, JsBridgeCallback, WebViewUiCallback {
    /**
     * Built once by the static block and shared by the runtime join point of every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    private String url;
    private InKeWebView webView;

    static {
        initStaticParts();
    }

    // Join point description of onClick for the visitor-check aspect
    private static void initStaticParts() {
        Factory factory = new Factory("GuardWebDialog.java", GuardWebDialog.class);
        // The signature describes the onClick(View) method returning void, so the aspect sees this
        // execution as that method.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.user.privilege.guard.GuardWebDialog",
                "android.view.View", "arg0", "", "void"), 174);
    }

    public GuardWebDialog(@NonNull Context context) {
        super(context, R.style.TimingChestDialogStyle);
        // Android requires window features to be requested before content is set, and initWebView
        // needs the inflated layout, so these three steps must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guard_web_dialog);
        initWebView();
    }

    private void initWebView() {
        // The container both receives the web view and routes its clicks through onClick.
        findViewById(R.id.guard_dialog_container).setOnClickListener(this);
        RelativeLayout dialog_webview_container = (RelativeLayout) findViewById(R.id.guard_dialog_container);
        webView = new InKeWebView(getContext(), null);
        // A transparent background keeps any area the page does not paint see-through.
        webView.setBackgroundColor(getContext().getResources().getColor(R.color.inke_color_transparence));
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(rlp);
        dialog_webview_container.addView(webView);
        initWebClients();
    }

    private void initWebClients() {
        if (webView != null) {
            // History and prior content are cleared before the clients are attached, and both
            // clients report back to this dialog.
            webView.clearView();
            webView.clearHistory();
            Context context = getContext();
            webView.setWebViewClient(new InkeWebViewClient(context, this, ""));
            webView.setWebChromeClient(new InKeWebChromeClient(context, this));
        }
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        // The owner activity is set only when the context is an Activity.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first steps through the web view's history, and the dialog closes only when
            // there is none; any exception is printed instead of thrown.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void handleWebKitParam(WebKitParam webKitParam) {
        // A null param dismisses the dialog; otherwise only the URL is stored, to be loaded when
        // show runs.
        if (webKitParam == null) {
            dismiss();
        } else {
            url = webKitParam.getUrl();
        }
    }

    @Override
    public void show() {
        // Loads whatever url holds at this point, so calling show before handleWebKitParam passes
        // null to loadUrl.
        super.show();
        loadUrl(url);
    }

    private void loadUrl(String url) {
        // The bridge listener is attached just before each load so that calls from the page reach
        // this dialog.
        webView.setJsListener(this);
        webView.loadUrl(url);
    }

    @Override
    public void jsLogin(InkeJsLoginModel param) {
        WebJsLoginHelper.handleJsLogin(this, param);
    }

    @Override
    public void setRightButton(RightButtonModel inkeJavaScriptSetRightBtn) {

    }

    @Override
    public void setShareInfo(ShareInfoModel inkeJavaScriptShare) {

    }

    @Override
    public void setShareRedPocketImageInfo(RedPocketShareModel model) {

    }

    @Override
    public void updateLivePreInfo(LivePreInfoModel inkeJavaScriptUpdateLivePreModel) {

    }

    @Override
    public void jsClosePage() {
        dismiss();
    }

    @Override
    public void jsPay(InkeJavaScriptPayModel inkeJavaScriptPayModel) {

    }

    @Override
    public void followAnchor() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so it follows the same history-first path as
        // onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onHideLoading() {

    }

    @Override
    public void onStartLoading() {

    }

    @Override
    public void onLoadShareUrl(String url) {

    }

    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onFinish() {
        // Posting to the main looper lets onFinish be called from any thread while dismiss still
        // runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            dismiss();
        });
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onShowCloseBtn() {

    }

    @Override
    public void onInitTitlebar() {

    }

    // Click body, run by the visitor-check aspect through GuardWebDialogClickClosure
    static final void onClickBody(GuardWebDialog dialog, View view, JoinPoint point) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The runtime join point pairs the static onClick description with this dialog, as both
        // this and target, and with the clicked view as the argument.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        VisitorCheckAspect aspect = VisitorCheckAspect.aspectOf();
        // The order this, view, join point must match the casts in GuardWebDialogClickClosure.run.
        Object[] state = {this, v, point};
        // The aspect's checkVisitor receives the closure and, if it proceeds, runs onClickBody
        // through it.
        aspect.checkVisitor(new GuardWebDialogClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void setTopTitle(SetTitleModel titleModel) {
        // Title, Wx empower and diamond-redemption requests from the page are handed to the shared
        // JsBridgeHandlers together with this dialog.
        JsBridgeHandlers.handleTopTitle(this, titleModel);
    }

    @Override
    public void setWXEmpowerModel(WxEmpowerModel wxEmpowerModel) {
        JsBridgeHandlers.handleWxEmpower(this, wxEmpowerModel);
    }

    @Override
    public void redeemDiamondCallBack(RedeemDiamondModel redeemDiamondModel) {
        JsBridgeHandlers.handleRedeemDiamond(this, redeemDiamondModel);
    }
}
