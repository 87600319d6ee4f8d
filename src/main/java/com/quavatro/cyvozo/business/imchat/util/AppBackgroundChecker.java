package com.quavatro.cyvozo.business.imchat.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Whether the app is in the background: none of its activities started. Counts the started
 * activities (one opening the next starts before the first stops, so a switch between pages is
 * no trip to the background) and tells its listener when the app comes to the front or goes to
 * the back.
 */
public class AppBackgroundChecker implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        /** The app came to the front. */
        void onResume();

        /** The app went to the back. */
        void onPause();
    }

    private static volatile int startedCount;
    private static AppBackgroundChecker installed;

    private final Listener listener;

    private AppBackgroundChecker(Listener listener) {
        this.listener = listener;
    }

    public static synchronized void install(Application application, Listener listener) {
        if (installed != null) {
            application.unregisterActivityLifecycleCallbacks(installed);
        }
        startedCount = 0;
        installed = new AppBackgroundChecker(listener);
        application.registerActivityLifecycleCallbacks(installed);
    }

    public static boolean isAppInBackground() {
        return startedCount <= 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0 && listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0 && listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
