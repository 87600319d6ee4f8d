package com.quavatro.cyvozo.mechanism.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first, as ActivityLifecycleHook reports them. The current
 * path (the one tracking records carry) is the newest activity's class name.
 */
public class ActivityStackManager {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public synchronized void remove(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity item = activities.get(i).get();
            if (item == null || item == activity) {
                activities.remove(i);
            }
        }
    }

    public synchronized Activity getCurrentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity item = activities.get(i).get();
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * The newest activity's simple class name, or "" when none is open.
     */
    public String getCurrentPath() {
        Activity activity = getCurrentActivity();
        return activity == null ? "" : activity.getClass().getSimpleName();
    }

    public synchronized int size() {
        return activities.size();
    }
}
