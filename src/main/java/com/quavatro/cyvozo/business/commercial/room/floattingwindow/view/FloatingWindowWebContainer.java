/*
 * A transparent WebView that shows a floating-window page and routes every link the page opens out
 * of the view. The WebViewClient returns true for every URL, so the page itself never navigates.
 * tel: links open through ACTION_VIEW. Non-web schemes go to the WeChat, app-link or Taobao
 * handlers. Web links, or URLs without a scheme, open in InKeWebActivity. The client holds the
 * Context only through a SoftReference and checks it before each launch.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvozo.gift.util.StringUtil;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.commercial.pay.PayUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.h5container.ui.InKeWebView;
import com.quavatro.cyvozo.mechanism.link.LinkSchemeChecker;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import java.lang.ref.SoftReference;

/**
 * 悬浮窗WebView容器
 */
public class FloatingWindowWebContainer extends InKeWebView implements FloatingWindowPendantContract.FloatingWindowViewActions {
    public FloatingWindowWebContainer(@NonNull Context context) {
        this(context, null);
    }

    public FloatingWindowWebContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    private void initWebView() {
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        clearView();
        clearHistory();
        // The transparent background lets the room show through areas the page does not paint.
        setBackgroundColor(getContext().getResources().getColor(R.color.inke_color_transparence));
        setWebViewClient(new FloatingWindowWebClient(getContext()));
    }

    @Override
    public void loadPage(String webUrl) {
        loadUrl(webUrl);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void releaseWebView() {
        // Clears view and WebView state, then destroys the view; it must not be used after this
        // call.
        clearAnimation();
        clearChildFocus(this);
        clearDisappearingChildren();
        clearFocus();
        clearFormData();
        clearHistory();
        clearMatches();
        clearSslPreferences();
        clearView();
        destroy();
    }

    @Override
    public void hideWebView() {
        this.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showWebView() {
        // Only INVISIBLE is undone. A view that onReceivedError set to GONE stays hidden.
        if (this.getVisibility() == View.INVISIBLE) {
            this.setVisibility(View.VISIBLE);
        }
    }

    private static class FloatingWindowWebClient extends WebViewClient {
        private SoftReference<Context> contextRef;

        FloatingWindowWebClient(Context context) {
            contextRef = new SoftReference<Context>(context);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Any load error hides the WebView entirely by setting it to GONE.
            if (view != null) {
                view.setVisibility(GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                // tel: links go to the system through ACTION_VIEW and are never loaded in the
                // page.
                if(!StringUtil.isBlank(url) && url.startsWith("tel:")){
                    if (contextRef != null && contextRef.get()!= null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        contextRef.get().startActivity(intent);
                    }
                } else {
                    Uri uri = Uri.parse(url);
                    String schemaStr = uri.getScheme();
                    // This branch handles a URL that has a scheme which LinkSchemeChecker does not
                    // treat as a web link. A scheme that matches none of the three checks below is
                    // dropped.
                    if (!TextUtils.isEmpty(schemaStr) && !LinkSchemeChecker.isWebLink(url)) {
                        if (LinkSchemeChecker.isWeixinLink(url)) {
                            if (contextRef != null && contextRef.get() != null) {
                                DMGT.openWechatOrInstallHint(contextRef.get(), url);
                            }
                        } else if (LinkSchemeChecker.isBliveLink(url)) {
                            if (contextRef != null && contextRef.get() != null) {
                                UrlRouter.openBliveLink(contextRef.get(), url, "fuchuang");
                            }
                        } else if (LinkSchemeChecker.isTaobaoLink(url)) {
                            if (contextRef != null && contextRef.get() != null) {
                                // The Taobao link opens only if the com.taobao.taobao package is
                                // installed; otherwise nothing happens.
                                if (PayUtils.isAppInstalled(contextRef.get(), "com.taobao.taobao")) {
                                    DMGT.openUrl(contextRef.get(), url);
                                }
                            }
                        }
                    } else {
                        // Web links, and URLs with no scheme, open in InKeWebActivity, tagged with
                        // the same source string used for app links.
                        if (contextRef != null && contextRef.get() != null) {
                            WebKitParam webKitParam = new WebKitParam(url);
                            webKitParam.setFrom("fuchuang");
                            InKeWebActivity.openLink(contextRef.get(), webKitParam);
                        }
                    }
                }
            }
            // Returning true for every URL, including empty ones and those dropped above, means
            // the WebView never navigates away from the current page.
            return true;//不经过webview加载该链接
        }
    }
}
