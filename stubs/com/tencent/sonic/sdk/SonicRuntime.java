package com.tencent.sonic.sdk;

import android.content.Context;

/**
 * Stand-in for VasSonic (com.tencent.sonic.sdk), which no registry serves:
 * what the app provides to the
 * engine (its context and log).
 */
public abstract class SonicRuntime {

    protected final Context context;

    public SonicRuntime(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null!");
        }
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public abstract void log(String tag, int level, String message);
}
