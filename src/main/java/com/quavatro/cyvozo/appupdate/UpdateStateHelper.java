package com.quavatro.cyvozo.appupdate;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers which screen shows the update prompt, so that it is shown once per screen; cleared
 * when that screen goes away so that the next screen shows it again.
 */
public class UpdateStateHelper {

    private static final UpdateStateHelper INSTANCE = new UpdateStateHelper();

    private WeakReference<Activity> shownOn;

    public static UpdateStateHelper getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isShownOn(Activity activity) {
        return shownOn != null && shownOn.get() == activity;
    }

    public synchronized void markShown(Activity activity) {
        shownOn = new WeakReference<>(activity);
    }

    public synchronized void reset() {
        shownOn = null;
    }
}
