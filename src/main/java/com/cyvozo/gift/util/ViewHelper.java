/*
 * Provides small view helpers: generating unique view ids, setting visibility only when it
 * changes, and swapping one view for another inside its parent.
 */
package com.cyvozo.gift.util;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * view common操作工具类
 */
public class ViewHelper {

    /**
     * Id counter used below API 17. It starts at 1 and rolls back to 1, so 0 is never handed out.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /**
     * From API 17 on, the platform generator is used. Below that, a compare-and-set loop retries
     * until this thread wins the increment, so concurrent callers get distinct ids. For example,
     * if the counter holds 0x00FFFFFF, that value is returned and the counter resets to 1.
     */
    public static int generateViewId() {
        for (; ; ) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int result;
                do {
                    result = sNextId.get();
                    // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                    int newValue = result + 1;
                    if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                    if (sNextId.compareAndSet(result, newValue)) {
                        return result;
                    }
                } while (true);
            } else {
                return View.generateViewId();
            }
        }
    }

    public static void setVisibilityIfChanged(View view, int visible) {
        // Null views are ignored.
        if (view != null) {
            if (view.getVisibility() != visible) {
                view.setVisibility(visible);
            }
        }
    }

    /**
     * oldView must currently have a ViewGroup parent, and newView must have no parent or addView
     * throws. newView takes oldView's index and layout params.
     */
    public static void replaceView(View oldView, View newView) {
        ViewGroup parent = (ViewGroup) oldView.getParent();
        int index = parent.indexOfChild(oldView);
        parent.removeView(oldView);
        parent.addView(newView, index, oldView.getLayoutParams());
    }

}
