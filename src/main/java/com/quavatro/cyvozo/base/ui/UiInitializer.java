package com.quavatro.cyvozo.base.ui;

import android.app.Application;

/**
 * Hands the application to the ui layer at start, so that toasts and dialogs shown without a
 * context of their own find one.
 */
public final class UiInitializer {

    private UiInitializer() {
    }

    public static void init(Application application) {
        AppContext.setContext(application);
    }
}
