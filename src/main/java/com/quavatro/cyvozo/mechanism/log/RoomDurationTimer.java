/*
 * Keeps one shared start time for room screens and reports the time passed since then on the
 * SystemClock.elapsedRealtime clock. register must be called with the Application so that each
 * creation of a RoomActivity or AudioRoomActivity resets the start time. markStart resets it by
 * hand.
 */
package com.quavatro.cyvozo.mechanism.log;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.common.functional.IterableOps;

import java.util.Arrays;
import java.util.List;

public class RoomDurationTimer {
    /**
     * isInstance also matches subclasses of these two activities.
     */
    private static final List<Class> trackedActivities
            = Arrays.asList(RoomActivity.class, AudioRoomActivity.class);
    private static final RoomDurationTimer INSTANCE = new RoomDurationTimer();

    private long startTime = 0;

    private RoomDurationTimer() {

    }

    public static RoomDurationTimer getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {

        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);

                boolean needTrack = IterableOps.anyMatch(trackedActivities, clazz -> clazz.isInstance(activity));
                if (needTrack) {
                    // The value is later subtracted from elapsedRealtime, so a start_time extra
                    // only makes sense if it came from that clock. Without the extra, the moment
                    // of creation is used.
                    startTime = activity.getIntent().getLongExtra("start_time", now());
                }
            }
        });
    }


    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    public void markStart() {
        this.startTime = now();
    }

    // -1 if no start time has been recorded
    public long getElapsedTime() {
        // startTime stays 0 until set, which gives -1. A start of 1000 with now at 1750 gives 750.
        return startTime < 1 ? -1 : now() - startTime;
    }

    /**
     * How long the room screen took to open its stream: the time since it was made, -1 if unset.
     */
    public long getQuickOpenTime() {
        return getElapsedTime();
    }
}
