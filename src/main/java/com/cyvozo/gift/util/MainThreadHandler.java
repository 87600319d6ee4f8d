/*
 * Shares one Handler bound to the main looper for posting work onto the UI thread from any thread.
 */
package com.cyvozo.gift.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds a Handler attached to the main thread
 */
@Deprecated
public final class MainThreadHandler {


    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Object lock = new Object();

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Returns false when the runnable could not be queued, as Handler.post reports.
     */
    public static boolean post(Runnable runnable) {
        return mainHandler != null && mainHandler.post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return mainHandler != null && mainHandler.postDelayed(runnable, delayMillis);
    }
}
