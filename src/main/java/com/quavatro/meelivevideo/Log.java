package com.quavatro.meelivevideo;

/**
 * The media engine's log: each line goes to logcat and, while the SDK log is on
 * (VideoManager.startSDKLog), to the SDK log file too.
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
        LogcatHelper.getInstance(null).addLogString(tag + ": " + msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
        LogcatHelper.getInstance(null).addLogString(tag + ": " + msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        LogcatHelper.getInstance(null).addLogString(tag + ": " + msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
        LogcatHelper.getInstance(null).addLogString(tag + ": " + msg);
    }
}
