package com.tencent.sonic.sdk;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Stand-in for VasSonic (com.tencent.sonic.sdk), which no registry serves:
 * what the app implements to
 * let a session drive its WebView.
 */
public abstract class SonicSessionClient {

    private SonicSession session;

    void bindSession(SonicSession session) {
        this.session = session;
    }

    public SonicSession getSession() {
        return session;
    }

    public void clientReady() {
        if (session != null) {
            session.onClientReady();
        }
    }

    public Object requestResource(String url) {
        return session != null ? session.onClientRequestResource(url) : null;
    }

    /**
     * Empty in this stub, while in VasSonic it passes the finished url on to the bound session.
     */
    public void pageFinish(String url) {
    }

    public abstract void loadUrl(String url, Bundle extraData);

    public abstract void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    public abstract void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding, String historyUrl, HashMap<String, String> headers);
}
