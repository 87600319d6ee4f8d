/*
 * Shows string toasts on the main thread with a short debounce. Every show(str) call drops any
 * pending message with what 0 and posts a new one. The newest string therefore wins if calls come
 * within the delay. The handler then calls show(context, ...) with the app context, which builds a
 * ToastHelper with the toast style.
 */
package com.quavatro.cyvozo.base.ui.dialog2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.ui.R;

/**
 * Toast 短时间弹出提示框
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so callers on any thread end up showing the toast on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 2000 is passed to ToastHelper as the toast duration.
            if (msg.obj != null) {
                try {
                    show(AppContext.getContext(), msg.obj.toString(), 2000);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static void show(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Example: show("a") and then show("b") 100ms later removes "a" before its 200ms runs
            // out, so only "b" is shown.
            if (mainHandler.hasMessages(0)) {
                mainHandler.removeMessages(0);
            }
            mainHandler.sendMessageDelayed(
                    mainHandler.obtainMessage(0, str), 200);
        }
    }

    public static void show(String str, int delayed) {
        if (!TextUtils.isEmpty(str)) {
            if (mainHandler.hasMessages(0)) {
                mainHandler.removeMessages(0);
            }
            mainHandler.sendMessageDelayed(
                    mainHandler.obtainMessage(0, str), delayed);
        }
    }

    /**
     * 带时间设置的toast
     *
     * @param str   显示内容
     * @param delay 显示时长
     */
    public static void show(final Context context, final String str, final int delay) {
        // delay is used as the toast duration, not as a posting delay.
        ToastHelper.create(context, str, delay).setAnimation(R.style.toast).show();
    }
}
