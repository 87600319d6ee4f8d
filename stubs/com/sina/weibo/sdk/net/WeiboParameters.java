package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

/** Stand-in for the Weibo SDK class of the same name (no registry serves it): Weibo is not on this host, so sign-in and share report a failure. */
public class WeiboParameters extends LinkedHashMap<String, Object> {
    private final String appKey;

    public WeiboParameters(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
