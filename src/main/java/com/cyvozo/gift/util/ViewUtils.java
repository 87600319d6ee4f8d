/*
 * View helpers: unique view ids, visibility changes that skip no-op calls, and swapping one view
 * for another in place.
 */
package com.cyvozo.gift.util;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.logger.IKLog;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    /**
     * Below JELLY_BEAN_MR1, where View.generateViewId is absent, hands out ids from 1 to
     * 0x00ffffff through a compare-and-set loop that retries if another thread took the value.
     * Once the counter reaches 0x00ffffff, that id is returned and the counter wraps to 1, never
     * 0.
     */
    public static int generateId() {
        int id = View.NO_ID;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                id = idGenerator.get();
                int newValue = id + 1;
                if (newValue > 0x00ffffff) newValue = 1; // Roll over to 1, not 0.
                if (idGenerator.compareAndSet(id, newValue)) {
                    return id;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view != null) {
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * newView takes oldView's index and its layout params; oldView must have a parent, and the
     * params are read after removal, which keeps them on the view.
     */
    public static void replaceView(View oldView, View newView) {
        ViewGroup par = (ViewGroup) oldView.getParent();
        int index = par.indexOfChild(oldView);
        try {
            par.removeView(oldView);
        } catch (Exception e) {
            IKLog.debug(e.getMessage());

        }
        par.addView(newView, index, oldView.getLayoutParams());
    }

}
