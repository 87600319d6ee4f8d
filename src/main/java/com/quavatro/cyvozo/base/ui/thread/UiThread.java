package com.quavatro.cyvozo.base.ui.thread;

import com.quavatro.cyvozo.base.ui.mainthread.MainThreadHelper;

/**
 * Runs work on the main thread, through {@link MainThreadHelper}.
 */
public final class UiThread {

    private UiThread() {
    }

    public static boolean post(Runnable runnable) {
        return MainThreadHelper.post(runnable);
    }
}
