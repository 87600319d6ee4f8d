/*
 * Forwards each Activity lifecycle callback one to one to the TrackIntegrator singleton. The
 * exception is window focus changes: these are forwarded as a display event only when the window
 * gains focus, and a loss of focus is ignored.
 */
package com.quavatro.cyvozo.monitor.biz.behavior;

import android.app.Activity;

public class DefaultTrackAgent implements TrackAgent {


    @Override
    public void onActivityCreate(Activity activity) {
        TrackIntegrator.getInstance().createActivity(activity);

    }

    @Override
    public void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {
        if(hasFocus){
            TrackIntegrator.getInstance().displayActivity(activity);
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        TrackIntegrator.getInstance().resumeActivity(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        TrackIntegrator.getInstance().pauseActivity(activity);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        TrackIntegrator.getInstance().destoryActivity(activity);
    }
}
