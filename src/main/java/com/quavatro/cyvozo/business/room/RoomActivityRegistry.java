package com.quavatro.cyvozo.business.room;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the room activity opened last, without keeping it alive.
 */
public class RoomActivityRegistry {

    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void register(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /**
     * @return the room activity opened last, or null when it is gone
     */
    public static Activity getCurrent() {
        return current.get();
    }
}
