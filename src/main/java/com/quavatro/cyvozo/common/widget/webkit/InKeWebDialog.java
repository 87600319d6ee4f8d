/*
 * Shows a web page in a full-width dialog of fixed height pinned to the bottom of the screen. The
 * constructor builds an InKeWebView in code and attaches an InkeWebViewClient, an
 * InKeWebChromeClient and a download listener, with the dialog itself as their UI and
 * JavaScript-bridge callback. setData takes the view type, download and share fields from a
 * WebKitParam and loads its URL. Callbacks from the web clients are turned into messages for
 * MessageHandler, which holds the dialog weakly and updates the progress bar or dismisses the
 * dialog on the thread that built it. onStop drops queued messages and destroys the WebView.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.widget.webkit.bridge.InkeJsLoginModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJavaScriptPayModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.LivePreInfoModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedPocketShareModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedeemDiamondModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RightButtonModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.SetTitleModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.ShareInfoModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.WxEmpowerModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaShareCallbacks;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResultDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaShareHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoHandler;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class InKeWebDialog extends CommonDialog implements android.view.View.OnClickListener, JsBridgeCallback, WebViewUiCallback, SinaShareCallbacks.ShareResponseListener {
    private RelativeLayout dialog_webview_container;
    private TextView dialog_webview_title;
    private ImageView mCloseIv;
    private View testView;
    private InKeWebView webView;
    private ProgressBar loading_progress;
    /**
     * Created during field initialisation, so it posts to the thread that constructs the dialog;
     * the web clients' callbacks reach the views only through it.
     */
    private InKeWebDialog.MessageHandler mInKeWebHandle = new InKeWebDialog.MessageHandler(this);
    /**
     * If this reference is cleared before initView runs, no WebView is created and webView stays
     * null.
     */
    private SoftReference<Context> mSoftReferenceContext;
    private AuthInfo mAuthInfo;
    private InKeWebChromeClient mInKeWebChromeClient;
    /**
     * Used only to post the dismissal after a download starts.
     */
    private Handler mHandler = new Handler();
    private String downFileName;
    private boolean allowCancelDown = false;
    /**
     * Copied from WebKitParam; only type 4 keeps the progress bar visible while loading.
     */
    private int ViewType = 0;
    /**
     * Titles from the page are forwarded to MessageHandler only while this is true.
     */
    private boolean isNeedChangeTitle = false;
    private SinaShareHandler mWeiboShareAPI = null;
    public static final String WX_WEBKIT = "dmwebkit";
    private static final String TAG = InKeWebDialog.class.getSimpleName();
    public String shareUrl;
    public String shareTitle;
    public String shareImg;
    public String shareDesc;
    public SinaSsoHandler ssoHandler;

    public InKeWebDialog(Context context) {
        super(context, R.style.RoomShareDialog);
        // It has to be requested before setContentView or the window rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mSoftReferenceContext = new SoftReference(context);
        this.setContentView(R.layout.webview_dialog);
        this.initView();
    }

    public void initView() {
        this.loading_progress = (ProgressBar)this.findViewById(R.id.dialog_webview_progressbar);
        // The WebView reports progress as 0–100, and updateProgress multiplies it by 100, so 100
        // fills this 10000 maximum.
        this.loading_progress.setMax(10000);
        this.mCloseIv = (ImageView)this.findViewById(R.id.dialog_webview_close);
        this.mCloseIv.setOnClickListener(this);
        this.dialog_webview_title = (TextView)this.findViewById(R.id.dialog_webview_title);
        this.dialog_webview_container = (RelativeLayout)this.findViewById(R.id.dialog_webview_container);
        if(this.mSoftReferenceContext != null && this.mSoftReferenceContext.get() != null) {
            // The WebView is created with the dialog's construction context and fills the
            // container.
            this.webView = new InKeWebView(this.mSoftReferenceContext.get());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.webView.setLayoutParams(rlp);
            this.dialog_webview_container.addView(this.webView);
            this.initWebView();
        }

    }

    private void initWebView() {
        if(this.webView != null) {
            // The view and its history are cleared before the clients are attached, so the first
            // page loads with an empty back stack.
            this.webView.clearView();
            this.webView.clearHistory();
            this.webView.removeAllViews();
            if(this.mSoftReferenceContext != null && this.mSoftReferenceContext.get() != null) {
                Context context = this.mSoftReferenceContext.get();
                // The dialog is passed as the callback to both the view client and the chrome
                // client, so their events come back through the methods below.
                WebViewClient mInKeWebViewClient = new InkeWebViewClient(context, this, "");
                this.webView.setWebViewClient(mInKeWebViewClient);
                this.mInKeWebChromeClient = new InKeWebChromeClient(context, this);
                this.webView.setWebChromeClient(this.mInKeWebChromeClient);
                this.webView.setDownloadListener(new InKeWebDialog.DownloadStarter());
            }
        }

    }

    protected void initDialogAttrs(Context context) {
        // A touch outside the dialog cancels it; an owner Activity is set only when the context is
        // an Activity.
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        // Full width and a fixed height, pinned to the bottom of the screen.
        param.height = (int)context.getResources().getDimension(com.quavatro.cyvozo.common.R.dimen.dimens_dip_270);
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(param);
        if(context instanceof Activity) {
            this.setOwnerActivity((Activity)context);
        }

    }

    public void onBackPressed() {
        IKLog.error("onBackPressed.......");

        try {
            // Back first walks the WebView's history and closes the dialog only when there is
            // nothing left to go back to; exceptions are printed and the key is still consumed.
            if(this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setData(WebKitParam webKitParam) {
        if(webKitParam == null) {
            // A null param closes the dialog without loading anything.
            this.dismiss();
        } else {
            webKitParam.getTitle();
            this.downFileName = webKitParam.getDownFileName();
            this.ViewType = webKitParam.getType();
            this.allowCancelDown = webKitParam.isDownCancelAllow();
            this.shareImg = webKitParam.getShare_img();
            this.shareTitle = webKitParam.getShare_title();
            this.shareDesc = webKitParam.getShare_desc();
            String url = webKitParam.getUrl();

            // The fields above must be set before loading, because the download listener reads
            // downFileName and allowCancelDown when a download starts.
            this.loadUrl(url);
        }
    }

    public void setTitle(String title) {
        if(this.dialog_webview_title != null) {
            this.dialog_webview_title.setText(title);
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is always consumed here so it follows the same history-first rule
        // as onBackPressed.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
            result = true;
        } else {
            IKLog.error("onKeyDown.......");
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    public void onHideLoading() {
        if(this.mInKeWebHandle != null) {
            this.mInKeWebHandle.sendEmptyMessage(MessageHandler.HIDE_LOADING);
        }

    }

    public void onStartLoading() {
        if(this.mInKeWebHandle != null) {
            this.mInKeWebHandle.sendEmptyMessage(MessageHandler.SHOW_LOADING);
        }

    }

    public void onInitTitlebar() {
    }

    public void onLoadShareUrl(String url) {
        // Blank URLs are ignored, so the last non-blank URL the page reported is kept.
        if(!StringUtils.isBlank(url)) {
            this.shareUrl = url;
        }

    }

    public void onReceivedTitle(String tit) {
        // The title travels in the message's Bundle under the "title" key.
        if(this.mInKeWebHandle != null && this.isNeedChangeTitle && !StringUtils.isBlank(tit)) {
            Message msg = new Message();
            msg.what = MessageHandler.UPDATE_TITLE;
            Bundle bundle = new Bundle();
            bundle.putString("title", tit);
            msg.setData(bundle);
            this.mInKeWebHandle.sendMessage(msg);
        }

    }

    public void onFinish() {
        if(this.mInKeWebHandle != null) {
            this.mInKeWebHandle.sendEmptyMessage(MessageHandler.FINISH);
        }

    }

    public void onProgressChanged(int newProgress) {
        // The raw 0–100 value is sent under the "newProgress" key; scaling happens in
        // updateProgress.
        Message msg = new Message();
        msg.what = MessageHandler.UPDATE_PROGRESS;
        Bundle bundle = new Bundle();
        bundle.putInt("newProgress", newProgress);
        msg.setData(bundle);
        this.mInKeWebHandle.sendMessage(msg);
    }

    public void onShowCloseBtn() {
        if(this.mInKeWebHandle != null) {
            this.mInKeWebHandle.sendEmptyMessage(MessageHandler.SHOW_CLOSE_BTN);
        }

    }

    private void hideLoading() {
        if(this.loading_progress != null) {
            this.loading_progress.setVisibility(View.GONE);
        }

    }

    private void showLoading() {
        if(this.loading_progress != null) {
            this.loading_progress.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Worked example with type 4: 45 becomes 4500 and the bar stays visible; 100 becomes 10000,
     * equals the maximum, and the bar is hidden. Any other type hides the bar on every update.
     */
    private void updateProgress(int newProgress) {
        if(this.loading_progress != null) {
            if(this.ViewType == 4) {
                if(newProgress * 100 == this.loading_progress.getMax()) {
                    this.loading_progress.setVisibility(View.GONE);
                } else {
                    this.loading_progress.setVisibility(View.VISIBLE);
                    this.loading_progress.setProgress(newProgress * 100);
                }
            } else {
                this.loading_progress.setVisibility(View.GONE);
            }
        }
    }

    public void setShareInfo(ShareInfoModel inkeJavaScriptShare) {
    }

    public void setShareRedPocketImageInfo(RedPocketShareModel redPocketShareModel) {
    }

    public void setRightButton(RightButtonModel inkeJavaScriptSetRightBtn) {
    }

    public void updateLivePreInfo(LivePreInfoModel livePreInfoModel) {

    }

    public void jsClosePage() {
    }

    public void jsPay(InkeJavaScriptPayModel inkeJavaScriptPayModel) {

    }

    public void redeemDiamondCallBack(RedeemDiamondModel redeemDiamondModel) {
        // Redeem, title, login and authorisation requests from the page are handed to
        // JsBridgeHandlers with this dialog as the target.
        JsBridgeHandlers.handleRedeemDiamond(this, redeemDiamondModel);
    }

    public void setTopTitle(SetTitleModel titleModel) {
        JsBridgeHandlers.handleTopTitle(this, titleModel);
    }

    public void onResponse(com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WbBaseResponse response) {
    }

    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // The close icon dismisses the dialog; the no-content view reloads the WebView's
            // original URL.
            case R.id.dialog_webview_close:
                this.dismiss();
                break;
            case R.id.loading_nocontent:
                if (this.webView != null) {
                    this.webView.loadUrl(this.webView.getOriginalUrl());
                }
                break;
            default:
                break;
        }
    }

    private void loadUrl(String url) {
        // The JavaScript listener is attached before loading, so bridge calls from the new page
        // reach this dialog.
        webView.setJsListener(this);
        webView.loadUrl(url);
    }


    /**
     * Holds the dialog through a weak reference, so queued messages do not keep a closed dialog
     * alive; a message that arrives after the dialog is collected is dropped.
     */
    private static class MessageHandler extends Handler {
        public static final int UPDATE_TITLE = 1;
        public static final int UPDATE_PROGRESS = 2;
        public static final int HIDE_LOADING = 3;
        public static final int SHOW_LOADING = 4;
        public static final int FINISH = 5;
        public static final int SHOW_CLOSE_BTN = 6;

        private WeakReference<InKeWebDialog> mWeakReference;

        MessageHandler(InKeWebDialog webDialog){
            mWeakReference = new WeakReference(webDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message is applied only while the dialog still exists; the message code decides
            // the view change, and the progress and title values are read from the message's
            // Bundle.
            if (mWeakReference != null && mWeakReference.get() != null) {
                InKeWebDialog act = mWeakReference.get();
                Bundle mBundle = msg.getData();
                switch (msg.what) {
                    case SHOW_CLOSE_BTN:
                        break;
                    case FINISH:
                        if (act != null) act.dismiss();
                        break;
                    case UPDATE_PROGRESS:
                        if (mBundle != null) {
                            int newProgress = mBundle.getInt("newProgress");
                            act.updateProgress(newProgress);
                        }
                        break;
                    case HIDE_LOADING:
                        act.hideLoading();
                        break;
                    case SHOW_LOADING:
                        act.showLoading();
                        break;
                    case UPDATE_TITLE:
                        if (mBundle != null) {
                            String title = mBundle.getString("title");
                            if (!TextUtils.isEmpty(title)) { }
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the stopped state releases the WebView, so this dialog's page cannot be shown
        // again afterwards.
        this.clearWebView();
    }

    private void clearWebView() {
        //webview 释放
        if (mInKeWebHandle != null) {
            // Queued messages are removed first, so no progress, title or dismiss message runs
            // after the WebView has been destroyed.
            mInKeWebHandle.removeCallbacksAndMessages(null);
        }
        if (webView != null){
            // Loading a blank page stops the current page's scripts and media before the view is
            // paused and destroyed.
            webView.loadUrl("about:blank");

            webView.clearAnimation();
            webView.clearChildFocus(webView);
            webView.clearDisappearingChildren();
            webView.clearFocus();
            webView.clearFormData();
            webView.clearHistory();
            webView.clearMatches();
            webView.clearSslPreferences();
            webView.clearView();
            webView.onPause();
            webView.destroy();
        }
    }


    /**
     * Hands every download the page starts to an app service and then closes the dialog.
     */
    private class DownloadStarter implements DownloadListener {
        private DownloadStarter() {
        }

        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Bundle data = new Bundle();
            data.putString("url", url);
            // The name and cancel flag come from the last setData call, not from the download's
            // own headers.
            data.putString("filename", InKeWebDialog.this.downFileName);
            data.putString("mimetype", mimetype);
            data.putLong("contentLength", contentLength);
            data.putBoolean("downCancelAllow", InKeWebDialog.this.allowCancelDown);
            Intent intent = new Intent();
            intent.setAction("com.duomi.apps.ad.AppDownloadService");
            // setPackage limits the intent to this app's own package; a failure to start the
            // service is only printed.
            intent.setPackage(AppContexts.getApplication().getPackageName());
            intent.putExtras(data);

            try {
                AppContexts.getApplication().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dismissal is posted to mHandler, so it runs on the thread that created the
            // dialog rather than inside the WebView callback; it happens whether or not the
            // service started.
            InKeWebDialog.this.mHandler.post(new Runnable() {
                public void run() {
                    InKeWebDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    public void jsLogin(InkeJsLoginModel loginModel) {
        JsBridgeHandlers.handleJsLogin(this, loginModel);
    }

    @Override
    public void onWbShareFail() {
        // Results from the share SDK are passed to ShareResultDispatcher with this dialog as the
        // listener.
        ShareResultDispatcher.dispatchFailure(this);
    }

    @Override
    public void onWbShareCancel() {
        ShareResultDispatcher.dispatchCancel(this);
    }

    @Override
    public void onWbShareSuccess() {
        ShareResultDispatcher.dispatchSuccess(this);
    }

    @Override
    public void setWXEmpowerModel(WxEmpowerModel wxEmpowerModel) {
        JsBridgeHandlers.handleWxEmpower(this, wxEmpowerModel);
    }

    @Override
    public void followAnchor() {

    }
}
