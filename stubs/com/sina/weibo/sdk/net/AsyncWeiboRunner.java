package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in for the Weibo SDK class of the same name (no registry serves it): Weibo is not on this host, so sign-in and share report a failure. */
public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo is not available"));
        }
    }
}
