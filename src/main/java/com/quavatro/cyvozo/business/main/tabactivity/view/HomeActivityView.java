/*
 * Hall tab that shows a server-configured activity page in a web view. init resolves the tab key
 * and creates a presenter that is handed this view as UrlSettable. onShow asks the presenter to
 * load, and setUrl configures the web view, optionally backed by a Sonic session, and loads the
 * page. onHideLoading sets loadingHidden, which decides whether later shows reload the page.
 * onDestroy releases the presenter, the session and the web view.
 */
package com.quavatro.cyvozo.business.main.tabactivity.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyvozo.gift.bizcontrol.VasSonicResourceManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.main.tabactivity.presenter.HomeActivityPresenter;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.impl.InKeH5ChromeClient;
import com.quavatro.cyvozo.h5container.impl.InkeSonicJavaScriptInterface;
import com.quavatro.cyvozo.h5container.impl.InkeVasSonicSessionClientImpl;
import com.quavatro.cyvozo.h5container.impl.WVJBWebViewClient;
import com.quavatro.cyvozo.h5container.ui.InKeH5Callback;
import com.quavatro.cyvozo.h5container.ui.InKeWebView;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

/**
 * 大厅活动Tab
 */
public class HomeActivityView extends BaseTabView implements UrlSettable, InKeH5Callback {
    private static final String TAG = HomeActivityView.class.getSimpleName();
    private HomeActivityPresenter presenter;
    private String tabKey;
    private String currentUrl;
    private InKeWebView webView;
    /**
     * Set by onHideLoading; while it is false, each onShow reloads a web view that already has a
     * URL.
     */
    private boolean loadingHidden = false;
    private WVJBWebViewClient webViewClient;

    private InkeVasSonicSessionClientImpl sonicClient;
    private SonicSession sonicSession;

    public HomeActivityView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.home_hall_activity);
        webView = (InKeWebView) findViewById(R.id.webview);

        // Falls back to "recommend" when the extras are missing or lack TAB_KEY.
        Bundle bundle = getViewParam().extras;
        if (bundle != null && bundle.containsKey("TAB_KEY")) {
            tabKey = bundle.getString("TAB_KEY");
        } else {
            tabKey = "recommend";
        }
        presenter = new HomeActivityPresenter(tabKey, this);
    }

    /**
     * Guards the one-time presenter.loadUrl and super.onShow on the first show.
     */
    private boolean shown;

    @Override
    public void onShow() {
        if (!shown) {
            presenter.loadUrl();
            super.onShow();
            shown = true;
        }
        // On every show, reload a page that has never hidden its loading state, or ask for the URL
        // again if setUrl has not yet accepted one.
        if (!loadingHidden && !TextUtils.isEmpty(webView.getUrl())) {
            webView.reload();
        } else if (TextUtils.isEmpty(currentUrl)) {
            presenter.loadUrl();
        }
    }


    /**
     * If the engine returns null, or throws before the client is bound, sonicClient stays null and
     * loadPage loads URLs directly.
     */
    private void createSonicSession(String url) {
        try {
            SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
            sessionConfigBuilder.setSupportLocalServer(true);
            sonicSession = SonicEngine.getInstance().createSession(url, sessionConfigBuilder.build());

            if (null != sonicSession) {
                sonicClient = new InkeVasSonicSessionClientImpl();
                sonicSession.bindClient(sonicClient);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sonic is used only when a client exists, the query has iksonic equal to "1" and the global
     * sonic switch is on. For example, ".../page?iksonic=1" binds the client to webView and
     * signals it ready, while ".../page" or "?iksonic=0" calls webView.loadUrl.
     */
    private void loadPage(String url) {
        Uri data = Uri.parse(url);
        String enableSonic = data.getQueryParameter("iksonic");

        if (null != sonicClient && !StringUtils.isEmpty((CharSequence) enableSonic) && enableSonic.equals("1")
                && VasSonicResourceManager.getInstance().sonicEnabled) {
            sonicClient.bindWebView(webView);
            sonicClient.clientReady();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void setUrl(String url) {
        // Ignores empty or non-http URLs and repeats of the current URL, so the same page is not
        // reloaded.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        if (url.equals(currentUrl)) {
            return;
        }

        currentUrl = url;
        // The session is created only for the first accepted URL; later URLs reuse that client and
        // session.
        if (null == sonicClient) {
            createSonicSession(currentUrl);
        }
        webView.clearView();
        webView.clearHistory();
        webView.removeAllViews();
        // Built once; its bridge handler answers every JS request with a fixed string, and it
        // keeps the session that exists at creation.
        if (webViewClient == null) {
            webViewClient = new WVJBWebViewClient(webView, new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, InKeH5Service.InKeJsResponseCallback callback) {
                    callback.callback("Native Received From Js!");
                }
            }, this, sonicSession);
            webViewClient.enableLogging();
        }
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new InKeH5ChromeClient(getContext(), this));
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The intent records the load start time and goes with the client to the JS interface
        // exposed as "sonic".
        final Intent intent = new Intent();
        intent.putExtra("loadUrlTime", System.currentTimeMillis());
        webView.addJavascriptInterface(new InkeSonicJavaScriptInterface(sonicClient, intent), "sonic");
        loadPage(currentUrl);
        webView.setBackgroundColor(ResourceUtils.getResources().getColor(R.color.inke_color_12));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
        if (null != sonicSession) {
            sonicSession.destroy();
            sonicSession = null;
        }
        if (null != webView) {
            webView.destroy();
        }
    }

    @Override
    public void onPageFinished() {
    }

    @Override
    public void onTitleChange(String title) {
    }

    @Override
    public void onStartLoading() {
    }

    @Override
    public void onHideLoading() {
        loadingHidden = true;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onInitTitlebar() {
    }

    @Override
    public void onProgressChanged(int i) {

    }

    @Override
    public void onShowCloseBtn() {
    }
}
