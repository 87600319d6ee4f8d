package com.quavatro.cyvozo.business.room;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The app's toasts (ToastUtil) show 200 ms after they are asked for, their text in a view of their own. */
public final class ShownToast {
    private ShownToast() {
    }

    /** The text of the next toast shown. */
    public static String text() throws Exception {
        MainLooperAwait.until(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return ShadowToast.getLatestToast() != null;
        });
        return textIn(ShadowToast.getLatestToast().getView());
    }

    /** The first text in a toast's view. */
    static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
