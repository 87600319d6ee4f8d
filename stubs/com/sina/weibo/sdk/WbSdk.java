package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/** Stand-in for the Weibo SDK class of the same name (no registry serves it): Weibo is not on this host, so sign-in and share report a failure. */
public class WbSdk {
    public static void install(Context context, AuthInfo authInfo) {
    }

    public static boolean isWbInstall(Context context) {
        return false;
    }
}
