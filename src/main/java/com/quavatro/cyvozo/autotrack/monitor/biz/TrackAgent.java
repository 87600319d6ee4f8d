package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.app.Activity;

/**
 * Hooks an activity's views for click tracking along its life.
 */
public interface TrackAgent {

    void onActivityCreate(Activity activity);

    void onActivityWindowFocusChanged(Activity activity, boolean hasFocus);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityDestroy(Activity activity);
}
