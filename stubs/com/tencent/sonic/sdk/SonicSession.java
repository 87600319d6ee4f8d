package com.tencent.sonic.sdk;

/**
 * Stand-in for VasSonic (com.tencent.sonic.sdk), which no registry serves:
 * one page's session. Once
 * its client is ready, the session has the client load the page's url.
 */
public class SonicSession {

    private final String srcUrl;

    private final SonicSessionConfig config;

    private SonicSessionClient sessionClient;

    private boolean destroyed;

    SonicSession(String url, SonicSessionConfig config) {
        this.srcUrl = url;
        this.config = config;
    }

    public boolean bindClient(SonicSessionClient client) {
        if (destroyed || sessionClient != null) {
            return false;
        }
        sessionClient = client;
        client.bindSession(this);
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return sessionClient;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public boolean onClientReady() {
        if (destroyed || sessionClient == null) {
            return false;
        }
        sessionClient.loadUrl(srcUrl, null);
        return true;
    }

    public Object onClientRequestResource(String url) {
        return null;
    }

    public boolean isDestroyedOrWaitingForDestroy() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        sessionClient = null;
    }
}
