package com.sina.weibo.sdk.utils;

/** Stand-in for the Weibo SDK class of the same name (no registry serves it): Weibo is not on this host, so sign-in and share report a failure. */
public class LogUtil {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
