/*
 * Keeps a weak reference to the most recently resumed activity once register is called with the
 * Application, so callers can reach it without keeping it alive. getCurrentActivity returns null
 * before any resume and after the activity has been garbage-collected.
 */
package com.cyvozo.gift.giftwall.config;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.base.utils.android.SimpleActivityLifecycleCallbacks;

import java.lang.ref.WeakReference;

public class GiftWallActivityTracker {
    private static WeakReference<Activity> currentActivity = null;

    @Nullable
    public static Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                currentActivity = new WeakReference<>(activity);
            }
        });
    }
}
