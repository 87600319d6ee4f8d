package com.quavatro.cyvozo.mechanism.http;

import android.text.TextUtils;

import com.quavatro.cyvozo.serviceinfo.ServiceHostConfig;

import okhttp3.HttpUrl;

/**
 * Which page URLs get "ast=1" when the app builds them (rn/utils/UrlBuilder): those on the app's
 * own hosts of the host table (H5, app or main host) that don't carry it yet.
 */
public final class HttpUrlPolicy {

    private HttpUrlPolicy() {
    }

    public static boolean shouldAppendAst(String baseUrl) {
        HttpUrl url = parse(baseUrl);
        if (url == null || url.queryParameter("ast") != null) {
            return false;
        }
        ServiceHostConfig hosts = ServiceHostConfig.getInstance();
        for (String host : new String[]{hosts.getH5Host(), hosts.getAppHost(), hosts.getMainHost()}) {
            HttpUrl own = parse(host);
            if (own != null && own.host().equals(url.host())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A URL or a bare host name (taken as http), or null when it is neither.
     */
    private static HttpUrl parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return HttpUrl.parse(value.contains("://") ? value : "http://" + value);
    }
}
