/*
 * Exposes attach, refreshLocation and release for the area picker. Attach forwards to bindContext
 * and release to detach, and the header calls refreshLocation(true) when the user asks for the
 * located city.
 */
package com.quavatro.cyvozo.business.main.roam.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 位置控制
 */
public class RecentLocationHelper {
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private void bindContext(Context compat) {
    }

    private void detach() {
    }

    // 刷新位置信息
    public void refreshLocation(boolean isNowLocation) {

    }

    public void attach(Context compat) {
        bindContext(compat);
    }

    public void release() {
        detach();
    }
}
