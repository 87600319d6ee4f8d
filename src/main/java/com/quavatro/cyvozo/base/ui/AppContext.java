package com.quavatro.cyvozo.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * The application context that the ui helpers (toasts, dialogs) use. {@link UiInitializer} sets it
 * at start.
 */
public final class AppContext {

    @SuppressLint("StaticFieldLeak")
    private static volatile Context context;

    private AppContext() {
    }

    public static void setContext(Context ctx) {
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }

    public static Context getContext() {
        return context;
    }
}
