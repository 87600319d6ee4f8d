/*
 * Drives a WebView for the app's in-app pages. It routes clicked links by scheme to the dialer,
 * WeChat, an in-app route or a third-party app instead of loading them in the view. It keeps a UI
 * callback informed of loading, share URLs and the home-page back behaviour, and hands requests
 * and page completion to a Sonic session when one is given. The context and callback are held
 * softly, so each use checks for a cleared reference and otherwise falls back to default WebView
 * handling. A one-shot flag lets the owner clear back history at the next recorded navigation.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvozo.gift.util.StringUtils;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.business.commercial.pay.PayUtils;
import com.quavatro.cyvozo.common.audio.WebViewAudioHelper;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.link.UriSchemeChecker;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.tencent.sonic.sdk.SonicSession;

import java.lang.ref.SoftReference;

public class InkeWebViewClient extends WebViewClient {
    /**
     * Soft references can be cleared under memory pressure, so get() may return null and every use
     * checks it first.
     */
    private SoftReference<WebViewUiCallback> callBackRef;
    private SoftReference<Context> contextRef;

    /**
     * Source tag passed to LinkRouter when an in-app link is routed.
     */
    private String from;

    private final static String tag = InkeWebViewClient.class.getSimpleName();

    /**
     * Null when built with the three-argument constructor, which turns off request interception
     * and page-finish reporting.
     */
    private SonicSession sonicSession;

    public InkeWebViewClient(Context context, WebViewUiCallback mWebViewUiCallBack, String from) {
        contextRef = new SoftReference<>(context);
        callBackRef = new SoftReference<>(mWebViewUiCallBack);
        this.from = from;
    }

    public InkeWebViewClient(Context context, WebViewUiCallback mWebViewUiCallBack, String from, SonicSession sonicSession) {
        contextRef = new SoftReference<>(context);
        callBackRef = new SoftReference<>(mWebViewUiCallBack);
        this.from = from;
        this.sonicSession = sonicSession;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True tells the WebView the URL was handled here and must not be loaded; the super call
        // returns false and lets the view load it. For example, "tel:123" with a live context
        // starts a dialer intent and returns true.
        boolean isBlive = false;
        if (TextUtils.isEmpty(url)) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        // Phone links are checked before any scheme parsing and need a live context to start the
        // intent.
        if (!StringUtils.isEmpty(url) && url.startsWith("tel:")) {
            if (contextRef != null && contextRef.get() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                contextRef.get().startActivity(intent);
                isBlive = true;
            } else {
                isBlive = super.shouldOverrideUrlLoading(view, url);
            }
        } else {

            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();

            // A URL with no scheme, such as a relative path, is left to the WebView.
            if (TextUtils.isEmpty(scheme)) {
                isBlive = super.shouldOverrideUrlLoading(view, url);
            } else if (UriSchemeChecker.isWebLink(url)) {
                WebViewUiCallback callBack = callBackRef.get();
                if (callBack != null) {
                    callBack.onInitTitlebar();
                }
                isBlive = super.shouldOverrideUrlLoading(view, url);
            } else if (UriSchemeChecker.isWeixinLink(url)) {
                if (contextRef != null && contextRef.get() != null) {
                    DMGT.openWeixin(contextRef.get(), url);
                    isBlive = true;
                } else {
                    isBlive = super.shouldOverrideUrlLoading(view, url);
                }
            } else if (UriSchemeChecker.isBliveLink(url)) {
                if (contextRef != null && contextRef.get() != null) {
                    LinkRouter.handleInkeUri(contextRef.get(), url, from);
                    isBlive = true;
                } else {
                    isBlive = super.shouldOverrideUrlLoading(view, url);
                }
            } else if (UriSchemeChecker.isTaobaoLink(url)) {
                if (contextRef != null && contextRef.get() != null) {
                    // Returns true even when the app is not installed, so the link is dropped
                    // rather than loaded in the view.
                    if (PayUtils.isAppInstalled(contextRef.get(), "com.taobao.taobao")) {
                        DMGT.openThirdPartyApp(contextRef.get(), url);
                    }
                    isBlive = true;
                } else {
                    isBlive = super.shouldOverrideUrlLoading(view, url);
                }
            } else if (UriSchemeChecker.isTmallLink(url)) {
                // Same handling as the Taobao branch above.
                if (contextRef != null && contextRef.get() != null) {
                    if (PayUtils.isAppInstalled(contextRef.get(), "com.taobao.taobao")) {
                        DMGT.openThirdPartyApp(contextRef.get(), url);
                    }
                    isBlive = true;
                } else {
                    isBlive = super.shouldOverrideUrlLoading(view, url);
                }
            } else if (UriSchemeChecker.isAlipayUri(uri)) {
                if (contextRef != null && contextRef.get() != null) {
                    // Only a launch that does not throw returns true; if it throws, control falls
                    // through to the default handling below.
                    try {
                        DMGT.openThirdPartyApp(contextRef.get(), url);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                isBlive = super.shouldOverrideUrlLoading(view, url);
            } else {
                isBlive = super.shouldOverrideUrlLoading(view, url);
            }
        }
        return isBlive;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The audio helper is set up on each page start, before the callback hears that loading
        // began.
        WebViewAudioHelper.setup(view);
        if (callBackRef != null) {
            WebViewUiCallback callBack = callBackRef.get();
            if (callBack != null) {
                callBack.onStartLoading();
                callBack.onLoadShareUrl(url);
                if (callBack instanceof HomePageUiCallback) {
                    // Checked again in onPageFinished, so the back behaviour follows the URL the
                    // page ends on.
                    handleHomePageProtocol(url);
                }
            }
        }
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Tells the callback whether closing the page should go back to the home page,
     * based on the "back" query parameter of the url.
     */
    private void handleHomePageProtocol(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (!uri.isOpaque()) {
                String backValue = uri.getQueryParameter("back");
                // The cast holds only because both callers first check that the callback is a
                // HomePageUiCallback.
                if ("homepage".equalsIgnoreCase(backValue)) {
                    ((HomePageUiCallback) callBackRef.get()).onNeedBackHomePage(true);
                } else {
                    ((HomePageUiCallback) callBackRef.get()).onNeedBackHomePage(false);
                }
            }
        } catch (Throwable t) {

        }

    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        IKLog.error("onPageFinished>>url" + url + "\n view.canGoBack()=" + view.canGoBack() + " view.canGoBackOrForward(1)=" + view.canGoBackOrForward(1));
        super.onPageFinished(view, url);

        // Runs page script that passes the inner text of the ik_share_title, ik_share_img and
        // ik_share_url elements to the page's bliveJs bridge object.
        view.loadUrl("javascript:" + "window.bliveJs.getShareData(" +
                "document.getElementById('ik_share_title').innerText, " +
                "document.getElementById('ik_share_img').innerText, " +
                "document.getElementById('ik_share_url').innerText);");

        if (callBackRef != null) {
            WebViewUiCallback callBack = callBackRef.get();
            if (callBack != null) {
                callBack.onHideLoading();
                callBack.onLoadShareUrl(url);
                callBack.onShowCloseBtn();
                if (callBack instanceof HomePageUiCallback) {
                    handleHomePageProtocol(url);
                }
            }
        }


        // Completion reaches Sonic only when a session and its client both exist.
        if (sonicSession != null && sonicSession.getSessionClient() != null) {
            sonicSession.getSessionClient().pageFinish(url);
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only the loading indicator is hidden here; no error page is shown.
        if (callBackRef != null) {
            WebViewUiCallback callBack = callBackRef.get();
            if (callBack != null) {
                callBack.onHideLoading();
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        if (handler != null) {
            String pageUrl = view.getUrl();
            if (pageUrl != null && pageUrl.startsWith("https://web.partner.example/")) {
                handler.proceed();
            } else {
                // If the dialog cannot be built or shown, the error is cancelled, so the handler
                // is never left waiting for an answer.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage("是否继续访问");
                    builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Throwable t) {
                    t.printStackTrace();
                    handler.cancel();
                }
            }
        }
    }

    /**
     * Serves the request from the Sonic session when one is attached.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the WebView fetch the resource itself.
        return sonicSession != null && sonicSession.getSessionClient() != null ? (WebResourceResponse) sonicSession.getSessionClient().requestResource(url) : null;
    }

    /**
     * One-shot flag set by the owner and consumed by the next history update.
     */
    private boolean needClearHistory;

    public void setNeedClearHistory(boolean needClearHistory) {
        this.needClearHistory = needClearHistory;
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
        // The flag is reset before clearing, so only one history update clears the list and later
        // navigations keep their history.
        if (needClearHistory) {
            needClearHistory = false;
            webView.clearHistory();
        }
    }
}
