package com.quavatro.cyvozo.autotrack.utils;

import android.util.Log;

import com.quavatro.cyvozo.autotrack.AutoTrackConstants;

/**
 * Auto-track log: debug and info lines only when the config is debuggable, errors always.
 */
public class AutoTrackLogger {

    public static void d(String msg) {
        if (AutoTrackConstants.isDebug) {
            Log.d(AutoTrackConstants.TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (AutoTrackConstants.isDebug) {
            Log.i(AutoTrackConstants.TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(AutoTrackConstants.TAG, String.valueOf(msg));
    }
}
