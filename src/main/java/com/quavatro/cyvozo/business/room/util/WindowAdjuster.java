package com.quavatro.cyvozo.business.room.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * When the live starts from the create-room dialog, the keyboard is hidden and the dialog's window
 * must stop resizing for it, so the start does not lay the room out again.
 */
public class WindowAdjuster {

    public static boolean shouldAdjustWindow(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public static void adjustWindow(Window window) {
        if (window == null) {
            return;
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
