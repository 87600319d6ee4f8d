/*
 * Holds, in one lazily built singleton, the activity last reported as resumed; the lifecycle
 * callbacks set it on resume and clear it on destroy.
 */
package com.quavatro.cyvozo.business.inkecommand;

import android.app.Activity;
import android.text.TextUtils;

public class ActivityTracker {
    private Activity currentActivity;


    private ActivityTracker() {
    }

    public static final ActivityTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Clears only when the destroyed activity has the same class name as the stored one, so a
     * different instance of that class also clears it.
     */
    public void clearActivity(Activity activity) {
        if (currentActivity != null && activity != null) {
            String current = currentActivity.getClass().getName();
            String newName = activity.getClass().getName();
            if (TextUtils.equals(current, newName)) {
                currentActivity = null;
            }
        }
    }


    private static class SingletonHolder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();
    }
}
