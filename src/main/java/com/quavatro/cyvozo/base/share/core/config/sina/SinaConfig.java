package com.quavatro.cyvozo.base.share.core.config.sina;

/**
 * The Weibo app key, its redirect URL and the scope asked for.
 */
public class SinaConfig {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public SinaConfig(String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}
