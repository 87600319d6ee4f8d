/*
 * Forwards each Activity lifecycle callback to the TrackIntegrator singleton, one call per event.
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.app.Activity;

public class DefaultTrackAgent
    implements TrackAgent
{
    @Override
    public void onActivityCreate(Activity activity) {
        TrackIntegrator.getInstance().createActivity(activity);
    }

    @Override
    public void onActivityResume(Activity activity) {
        TrackIntegrator.getInstance().resumeActivity(activity);
    }

    /**
     * Only gaining focus counts as the activity being displayed; losing focus is ignored.
     */
    @Override
    public void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus)
            TrackIntegrator.getInstance().displayActivity(activity);
    }

    @Override
    public void onActivityPause(Activity activity)
    {
        TrackIntegrator.getInstance().pauseActivity(activity);
    }

    @Override
    public void onActivityDestroy(Activity activity)
    {
        // destoryActivity schedules delayed removal of the activity's page entries.
        TrackIntegrator.getInstance().destoryActivity(activity);
    }
}
