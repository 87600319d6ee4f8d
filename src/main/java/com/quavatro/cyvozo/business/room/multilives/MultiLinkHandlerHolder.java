/*
 * Holds one static Handler on the main looper, made at class load, for posting work to the UI
 * thread.
 */
package com.quavatro.cyvozo.business.room.multilives;

import android.os.Handler;
import android.os.Looper;

public class MultiLinkHandlerHolder {
    protected static Handler mainHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
