/*
 * Singleton that registers one Application.ActivityLifecycleCallbacks and forwards each lifecycle
 * event, except save-instance-state, to every ActivityLifeCallback registered under a string key.
 * It also keeps a weak reference to the newest created or resumed activity and a background flag
 * that flips on resume and pause. init must receive the Application before any event is forwarded.
 * Callbacks can be added or removed at any time because they live in a ConcurrentHashMap.
 */
package com.quavatro.cyvozo.autotrack.monitor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityHelper {
    /**
     * Starts true, turns false after each resume and true after each pause, so it reads true
     * briefly while switching activities, between one's pause and the next one's resume.
     */
    private boolean isBackground = true;
    /**
     * Weak so this helper never keeps the last activity from being collected.
     */
    private WeakReference<Activity> weakReference;
    private static final ActivityHelper sInstance = new ActivityHelper();
    /**
     * Keyed by a caller-chosen name; registering again under the same name replaces the previous
     * callback.
     */
    private ConcurrentHashMap<String, ActivityLifeCallback> callbackConcurrentHashMap = new ConcurrentHashMap<>();

    private ActivityHelper() {

    }

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        AutoTrackLogger.i("AutoTrack ActivityHelper init");
        // A context that is not an Application is ignored and no events are forwarded. Each call
        // registers another system callback, so calling init twice delivers every event twice.
        if (context != null && (context instanceof Application)) {
            Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    // Set on create and again on resume, so it holds the newest created or resumed activity.
                    weakReference = new WeakReference<Activity>(activity);
                    // Iterating a ConcurrentHashMap key set never throws
                    // ConcurrentModificationException, but get can return null if the key was
                    // removed meanwhile, hence the null check.
                    for (String biz : callbackConcurrentHashMap.keySet()) {
                        ActivityLifeCallback callback = callbackConcurrentHashMap.get(biz);
                        if (callback != null) callback.onActivityCreate(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    for (String biz : callbackConcurrentHashMap.keySet()) {
                        ActivityLifeCallback callback = callbackConcurrentHashMap.get(biz);
                        if (callback != null) callback.onActivityStart(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    weakReference = new WeakReference<Activity>(activity);
                    for (String biz : callbackConcurrentHashMap.keySet()) {
                        ActivityLifeCallback callback = callbackConcurrentHashMap.get(biz);
                        if (callback != null) callback.onActivityResume(activity);
                    }
                    // Updated after the callbacks, so callbacks handling a resume still see
                    // isBackground as true.
                    isBackground = false;

                }

                @Override
                public void onActivityPaused(Activity activity) {
                    for (String biz : callbackConcurrentHashMap.keySet()) {
                        ActivityLifeCallback callback = callbackConcurrentHashMap.get(biz);
                        if (callback != null) callback.onActivityPause(activity);
                    }
                    // Updated after the callbacks, so pause callbacks still see isBackground as
                    // false.
                    isBackground = true;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    for (String biz : callbackConcurrentHashMap.keySet()) {
                        ActivityLifeCallback callback = callbackConcurrentHashMap.get(biz);
                        if (callback != null) callback.onActivityStop(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    for (String biz : callbackConcurrentHashMap.keySet()) {
                        ActivityLifeCallback callback = callbackConcurrentHashMap.get(biz);
                        if (callback != null) callback.onActivityDestroy(activity);
                    }
                }
            });
        }
    }

    /**
     * Returns null when no activity has been created or resumed yet, or when the last one has been
     * collected.
     */
    public Activity getCurrentActivity() {
        if (weakReference != null && weakReference.get() != null) {
            return weakReference.get();
        }
        return null;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void registerLifeCallback(String biz, ActivityLifeCallback callback) {
        callbackConcurrentHashMap.put(biz, callback);
    }

    public void unRegisterLifeCallback(String biz){
        callbackConcurrentHashMap.remove(biz);
    }

    /**
     * Each method is called from the matching system callback with the same activity; callbacks
     * run in the map's iteration order, not the order they were registered.
     */
    public interface ActivityLifeCallback {
        void onActivityCreate(Activity activity);

        void onActivityStart(Activity activity);

        void onActivityResume(Activity activity);

        void onActivityPause(Activity activity);

        void onActivityStop(Activity activity);

        void onActivityDestroy(Activity activity);
    }

}
