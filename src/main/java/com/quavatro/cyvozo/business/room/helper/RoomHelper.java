package com.quavatro.cyvozo.business.room.helper;

import android.app.Activity;
import android.view.Window;

import com.quavatro.cyvozo.business.room.util.WindowAdjuster;

/**
 * The window adjustment of a create-room dialog, as the audio room calls it; WindowAdjuster does
 * it.
 */
public class RoomHelper {

    public static boolean needAdaptWindow(Activity activity) {
        return WindowAdjuster.shouldAdjustWindow(activity);
    }

    public static void adaptWindow(Window window) {
        WindowAdjuster.adjustWindow(window);
    }
}
