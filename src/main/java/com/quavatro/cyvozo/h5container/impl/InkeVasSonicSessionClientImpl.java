/*
 * Adapter that lets a VasSonic session load its page into whichever WebView was bound; until
 * bindWebView is called, every load request is dropped.
 */
package com.quavatro.cyvozo.h5container.impl;

import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSessionClient;

import java.util.HashMap;

/**
 * Lets a VasSonic session load its page into the bound WebView.
 */
public class InkeVasSonicSessionClientImpl extends SonicSessionClient {

    private WebView webView;

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url, Bundle extraData) {
        // A load asked for before binding is not queued, so the WebView has to be bound before the
        // session serves the page.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (webView != null) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding, String historyUrl, HashMap<String, String> headers) {
        // The headers are discarded: the page is loaded from data and base URL exactly as by
        // loadDataWithBaseUrl.
        loadDataWithBaseUrl(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
