/*
 * A static logging wrapper over android.util.Log that writes every message under one tag, wrapped
 * in arrow markers.
 */
package com.quavatro.meelivevideo.zego.util;

import android.util.Log;

public class ZegoLog {

    private static final String TAG = "INKE_ZEGO";

    /**
     * The whole process shares this flag. The v, w, i and d methods log only while it is true,
     * while e always logs.
     */
    private static boolean isDebug = true;

    public static void v(String log) {
        if(isDebug) Log.v(TAG, "------> " + log + " <------");
    }

    public static void w(String log) {
        if(isDebug) Log.w(TAG, "------> " + log + " <------");
    }

    public static void i(String log) {
        if(isDebug) Log.i(TAG, "------> " + log + " <------");
    }

    public static void d(String log) {
        if(isDebug) Log.d(TAG, "------> " + log + " <------");
    }

    public static void e(String log) {
        Log.e(TAG, "------> " + log + " <------");
    }

    public static void setDebuggable(boolean isDebug) {
        ZegoLog.isDebug = isDebug;
    }
}
