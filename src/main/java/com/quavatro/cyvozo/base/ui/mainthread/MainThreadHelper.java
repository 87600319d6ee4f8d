/*
 * Runs work on the main thread through one Handler, bound to the main looper when the class loads.
 * post and postDelayed return the Handler's result, which is false when the message could not be
 * queued. removeCallbacks drops pending posts of that Runnable.
 */
package com.quavatro.cyvozo.base.ui.mainthread;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHelper {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Object lock = new Object();

    public static boolean post(Runnable r) {
        boolean result;
        if (mainHandler != null) {
            result = mainHandler.post(r);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Runs r at once when called on the main thread, else posts it there.
     */
    public static void runOnMainThread(Runnable r) {
        // On the main thread, r runs before this returns; from any other thread it runs later, in
        // queue order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    public static boolean postDelayed(Runnable r, long delay) {
        boolean result;
        if (mainHandler != null) {
            result = mainHandler.postDelayed(r, delay);
        } else {
            result = false;
        }
        return result;
    }

    public static void removeCallbacks(Runnable r) {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(r);
        }
    }
}
