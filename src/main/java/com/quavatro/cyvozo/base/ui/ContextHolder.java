package com.quavatro.cyvozo.base.ui;

import android.content.Context;

/**
 * The application context of the ui layer; the same one that {@link AppContext} holds.
 */
public final class ContextHolder {

    private ContextHolder() {
    }

    public static Context getContext() {
        return AppContext.getContext();
    }
}
