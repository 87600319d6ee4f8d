package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;

/** Stand-in for the Weibo SDK class of the same name (no registry serves it): Weibo counts as installed when its package is on the device. */
public class WbSdk {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static void install(Context context, AuthInfo authInfo) {
    }

    public static boolean isWbInstall(Context context) {
        try {
            return context != null && context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
