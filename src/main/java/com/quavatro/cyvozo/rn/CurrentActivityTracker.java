/*
 * Keeps a weak reference to whichever MainActivity or InkeReactActivity most recently came to the
 * foreground, fed by activity lifecycle callbacks registered on the application. Creating,
 * starting or resuming a tracked activity stores it. Starting or resuming any other activity
 * clears the reference, so getCurrentActivity returns null while an untracked screen is in front.
 */
package com.quavatro.cyvozo.rn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.base.utils.android.ActivityCallbacksAdapter;
import com.quavatro.cyvozo.business.main.ui.MainActivity;

import java.lang.ref.WeakReference;

public class CurrentActivityTracker {
    /**
     * Volatile so a reference swapped by lifecycle callbacks on the main thread is seen by callers
     * on other threads. Weak so a stored activity can still be garbage-collected once destroyed.
     */
    @NonNull
    private static volatile WeakReference<Activity> currentActivityRef = new WeakReference<>(null);

    public static void registerCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityCallbacksAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                if (isTrackedActivity(activity)) {
                    // Unlike start and resume, creating an untracked activity leaves the stored
                    // reference unchanged.
                    setCurrentActivity(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                if (isTrackedActivity(activity)) {
                    setCurrentActivity(activity);
                } else {
                    setCurrentActivity(null);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                if (isTrackedActivity(activity)) {
                    setCurrentActivity(activity);
                } else {
                    setCurrentActivity(null);
                }
            }
        });
    }

    private static void setCurrentActivity(@Nullable Activity activity) {
        currentActivityRef = new WeakReference<Activity>(activity);
    }

    @Nullable
    public static Activity getCurrentActivity() {
        return currentActivityRef.get();
    }

    private static boolean isTrackedActivity(Activity activity) {
        return activity instanceof MainActivity || activity instanceof InkeReactActivity;
    }

}
