package com.quavatro.cyvozo.common.widget.floatingview;

import android.app.Activity;

/**
 * Hears the floating view being attached to an activity with its show animation.
 */
public interface FloatingViewCallback {

    void onAttached(Activity activity);
}
