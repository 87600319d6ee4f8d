/*
 * Keeps one launch start time, read from the SystemClock.elapsedRealtime clock, on a single shared
 * instance. register hooks activity creation so that a tracked screen sets startTime from its
 * intent's "start_time" extra. markStart sets startTime to the current time directly.
 */
package com.quavatro.cyvozo.mechanism.log;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.common.collect.Iterables;

import java.util.Arrays;
import java.util.List;

public class ActivityLaunchTimer {

    /**
     * isInstance also matches subclasses, so a subclass of a listed activity updates startTime
     * too.
     */
    private static final List<Class> TRACKED_ACTIVITIES = Arrays.asList(AudioRoomActivity.class);

    private static final ActivityLaunchTimer INSTANCE = new ActivityLaunchTimer();

    /**
     * Milliseconds since boot, deep sleep included. Wall-clock changes do not move this clock, so
     * differences between two readings stay valid. It stays 0 until a tracked activity is created
     * or markStart runs.
     */
    private long startTime = 0;

    private ActivityLaunchTimer() {
    }

    public static ActivityLaunchTimer getInstance() {
        return INSTANCE;
    }

    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    public void register(Application application) {
        // Each call adds its own callback, so every registration sets startTime on every tracked
        // creation.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                super.onActivityCreated(activity, bundle);
                // Tracked activities take the start time passed in their intent, if any
                if (Iterables.anyMatch(TRACKED_ACTIVITIES, clazz -> clazz.isInstance(activity))) {
                    // With no "start_time" extra, the creation moment is used. With an extra of
                    // 1200, startTime becomes 1200 whatever the current time is.
                    ActivityLaunchTimer.this.startTime = activity.getIntent().getLongExtra("start_time", ActivityLaunchTimer.now());
                }
            }
        });
    }

    public void markStart() {
        startTime = now();
    }

    /**
     * The same as now(); a screen's intent carries it as its "start_time".
     */
    public static long currentElapsedTime() {
        return now();
    }

    /**
     * Same as register, with the same effect on repeated calls.
     */
    public void registerTracking(Application application) {
        register(application);
    }

    public void resetStartTime() {
        markStart();
    }
}
