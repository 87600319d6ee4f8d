package com.quavatro.cyvozo.base.ui.toast;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;

/**
 * Shows short toasts from any thread; each text waits briefly on the main looper and a newer one
 * replaces a waiting older one (see {@link ToastUtil}).
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(CharSequence text) {
        if (text != null) {
            ToastUtil.show(text.toString());
        }
    }

    /**
     * @param delayed milliseconds to wait on the main looper before showing
     */
    public static void show(CharSequence text, int delayed) {
        if (text != null) {
            ToastUtil.show(text.toString(), delayed);
        }
    }

    public static void showToast(CharSequence text) {
        show(text);
    }
}
