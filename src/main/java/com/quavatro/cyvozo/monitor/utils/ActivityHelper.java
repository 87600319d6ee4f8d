/*
 * Registers one Android ActivityLifecycleCallbacks listener on the Application. It fans each
 * create, start, resume, pause, stop and destroy event out to every named ActivityLifeCallback in
 * a concurrent map. Create and resume also record the Activity in a weak reference, and resume and
 * pause flip the background flag. getCurrentActivity and isBackground therefore reflect only
 * events seen after init has run with an Application.
 */
package com.quavatro.cyvozo.monitor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton. It tracks the newest created or resumed Activity and the foreground flag,
 * and relays lifecycle events to callbacks keyed by name.
 */
public class ActivityHelper {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final ActivityHelper sInstance = new ActivityHelper();

    /**
     * Weak, so tracking an Activity does not keep it from being garbage-collected after it is
     * destroyed.
     */
    private WeakReference<Activity> weakReference;

    /**
     * False until the first pause. When one Activity hands over to another, the old one's pause
     * sets it to true and the new one's resume clears it.
     */
    private boolean isBackground;

    private ActivityHelper() {
    }

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    /**
     * Concurrent, so callbacks can be registered or removed while an event is being dispatched
     * without a ConcurrentModificationException; because it rejects null keys and values, names
     * and callbacks must be non-null.
     */
    private ConcurrentHashMap<String, ActivityLifeCallback> callbackConcurrentHashMap = new ConcurrentHashMap<String, ActivityLifeCallback>();

    /**
     * Only an Application context is accepted; anything else is ignored. Each accepted call adds
     * another listener, so calling it twice would relay every event twice.
     */
    public void init(Context context) {
        if (context != null && context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Set on create and again on resume, so going back to an earlier Activity
                    // leaves that one here.
                    ActivityHelper.this.weakReference = new WeakReference<Activity>(activity);

                    // Iterates the keys and re-reads each value; the null check covers a name
                    // removed between those two steps.
                    Set<String> biz = callbackConcurrentHashMap.keySet();
                    Iterator<String> iterator = biz.iterator();
                    while (iterator.hasNext()) {
                        String b = iterator.next();
                        ActivityLifeCallback activityLifeCallback = callbackConcurrentHashMap.get(b);
                        if (activityLifeCallback != null) {
                            activityLifeCallback.onActivityCreate(activity);
                        }
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Set<String> biz = callbackConcurrentHashMap.keySet();
                    Iterator<String> iterator = biz.iterator();
                    while (iterator.hasNext()) {
                        String b = iterator.next();
                        ActivityLifeCallback activityLifeCallback = callbackConcurrentHashMap.get(b);
                        if (activityLifeCallback != null) {
                            activityLifeCallback.onActivityStart(activity);
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Cleared before the callbacks run, so a callback that calls isBackground
                    // during resume already sees the foreground state.
                    ActivityHelper.this.isBackground = false;
                    ActivityHelper.this.weakReference = new WeakReference<Activity>(activity);

                    Set<String> biz = callbackConcurrentHashMap.keySet();
                    Iterator<String> iterator = biz.iterator();
                    while (iterator.hasNext()) {
                        String b = iterator.next();
                        ActivityLifeCallback activityLifeCallback = callbackConcurrentHashMap.get(b);
                        if (activityLifeCallback != null) {
                            activityLifeCallback.onActivityResume(activity);
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Set before the callbacks run, so they see the app as backgrounded while
                    // handling the pause.
                    ActivityHelper.this.isBackground = true;

                    Set<String> biz = callbackConcurrentHashMap.keySet();
                    Iterator<String> iterator = biz.iterator();
                    while (iterator.hasNext()) {
                        String b = iterator.next();
                        ActivityLifeCallback activityLifeCallback = callbackConcurrentHashMap.get(b);
                        if (activityLifeCallback != null) {
                            activityLifeCallback.onActivityPause(activity);
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Set<String> biz = callbackConcurrentHashMap.keySet();
                    Iterator<String> iterator = biz.iterator();
                    while (iterator.hasNext()) {
                        String b = iterator.next();
                        ActivityLifeCallback activityLifeCallback = callbackConcurrentHashMap.get(b);
                        if (activityLifeCallback != null) {
                            activityLifeCallback.onActivityStop(activity);
                        }
                    }
                }

                // Not relayed; ActivityLifeCallback has no matching method.
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // The weak reference is not cleared here, so getCurrentActivity can still
                    // return this Activity until it is collected or another one is created or
                    // resumed.
                    Set<String> biz = callbackConcurrentHashMap.keySet();
                    Iterator<String> iterator = biz.iterator();
                    while (iterator.hasNext()) {
                        String b = iterator.next();
                        ActivityLifeCallback activityLifeCallback = callbackConcurrentHashMap.get(b);
                        if (activityLifeCallback != null) {
                            activityLifeCallback.onActivityDestroy(activity);
                        }
                    }
                }
            });
        }
    }

    public Activity getCurrentActivity() {
        // Null before any Activity is created, or once the last tracked one has been collected.
        return (weakReference != null && weakReference.get() != null) ? weakReference.get() : null;
    }

    public boolean isBackground() {
        return isBackground;
    }

    /**
     * A second registration under the same name replaces the first.
     */
    public void registerLifeCallback(String biz, ActivityLifeCallback activityLifeCallback) {
        this.callbackConcurrentHashMap.put(biz, activityLifeCallback);
    }

    /**
     * Removing an unknown name does nothing.
     */
    public void unRegisterLifeCallback(String biz) {
        this.callbackConcurrentHashMap.remove(biz);
    }

    /**
     * These methods are invoked from the lifecycle dispatch above, which Android runs on the main
     * thread, in the order the map iterates.
     */
    public interface ActivityLifeCallback {

        public void onActivityCreate(Activity activity);

        public void onActivityStart(Activity activity);

        public void onActivityResume(Activity activity);

        public void onActivityPause(Activity activity);

        public void onActivityStop(Activity activity);

        public void onActivityDestroy(Activity activity);
    }
}
