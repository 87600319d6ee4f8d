/*
 * Queues toast requests on a Handler bound to the main looper, so callers may ask from any thread
 * while display always happens on the main thread. Each new request cancels any request still
 * waiting, so only the latest one within the delay window appears. On delivery, the handler builds
 * a CustomToast with the context from ContextHolder.
 */
package com.quavatro.cyvozo.common.util.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.ui.ContextHolder;
import com.quavatro.cyvozo.common.R;

public class ToastUtils {

    /**
     * Carries the toast arguments inside a Message until the handler delivers it.
     */
    private static class ToastContent {
        String text;
        int bgColor;
        int textColor;
        int duration;

        public ToastContent(String text, int bgColor, int textColor, int duration) {
            this.text = text;
            this.bgColor = bgColor;
            this.textColor = textColor;
            this.duration = duration;
        }
    }

    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message != null && message.obj instanceof ToastContent) {
                ToastContent toastContent = (ToastContent) message.obj;
                try {
                    // The context is fetched at display time, not when the request was made.
                    displayToast(ContextHolder.getContext(), toastContent);
                } catch (Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    };

    public static void show(String text) {
        // -1 means default colors, and the toast appears after 200 ms.
        showDelayed(text, -1, -1, Toast.LENGTH_SHORT, 200);
    }

    public static void showDelayed(String text, int bgColor, int textColor, int duration,
                                   long delayed) {
        // Null or empty text, or a negative delay, is silently dropped.
        if (!TextUtils.isEmpty(text) && delayed >= 0) {
            // All requests share what code 0, so this clears pending ones; for example, show("a")
            // followed by show("b") within 200 ms displays only "b". A toast already on screen is
            // not affected.
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            Message message = handler.obtainMessage(0, new ToastContent(text, bgColor, textColor, duration));
            handler.sendMessageDelayed(message, delayed);
        }
    }

    /**
     * The animation style is set before setColors because setColors is the call that shows the
     * toast.
     */
    private static void displayToast(Context context, ToastContent toastContent) {
        if (toastContent != null && !TextUtils.isEmpty(toastContent.text)) {
            CustomToast.makeText(context, toastContent.text, toastContent.duration)
                    .setAnimationStyle(R.style.toast)
                    .setColors(toastContent.bgColor, toastContent.textColor);
        }
    }

}
