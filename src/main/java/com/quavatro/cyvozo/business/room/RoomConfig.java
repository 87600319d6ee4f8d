package com.quavatro.cyvozo.business.room;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * The window set-up of the room screens. The room, create-room and record activities draw under a
 * translucent status bar where the system offers one; views that must stay below the status bar
 * ask whether that is so and add its height.
 */
public class RoomConfig {

    private static boolean immersive = false;

    /**
     * Lays the activity's window out under a translucent status bar, where the system offers one.
     */
    public static void init(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            immersive = true;
        } else {
            immersive = false;
        }
    }

    public static void apply(Activity activity) {
        init(activity);
    }

    /**
     * Whether the room windows draw under the status bar.
     */
    public static boolean isImmersive() {
        return immersive;
    }

    public static boolean isImmersiveMode() {
        return immersive;
    }

    public static boolean isImmersiveStatusBar() {
        return immersive;
    }

    public static boolean isEnabled() {
        return immersive;
    }

    public static boolean isStatusBarOverlay() {
        return immersive;
    }

    public static boolean isStatusBarOffsetNeeded() {
        return immersive;
    }

    /**
     * Whether the PK layout is moved below the status bar.
     */
    public static boolean isInPk() {
        return immersive;
    }
}
