/*
 * Process-wide singleton that remembers the latest Activity through a SoftReference and relays two
 * moments to one ActivityCallback. setActivity stores the activity and calls onReady with it, but
 * only while a callback exists and the dialog flag is true. notifyDestroy forwards onDestroyed
 * whenever a callback is set. setCallback also raises the dialog flag, so each later setActivity
 * fires onReady until setDialogShowing(false) clears it.
 */
package com.quavatro.cyvozo.common.widget.floatingview;

import android.app.Activity;

import com.quavatro.cyvozo.logger.IKLog;

import java.lang.ref.SoftReference;

/**
 * 跟踪当前的Activity
 */
public class ActivityTracker {

    private static final String TAG = ActivityTracker.class.getSimpleName();
    /**
     * Double-checked locking in getInstance relies on this field being volatile, so other threads
     * see a fully constructed instance.
     */
    private static volatile ActivityTracker instance;
    private SoftReference<Activity> activityRef;
    private ActivityCallback callback;
    private boolean dialogShowing;

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 设置当前的Activity
     */
    public void setActivity(Activity activity) {
        activityRef = new SoftReference<>(activity);
        if (callback != null && dialogShowing) {
            callback.onReady(activity);
        }
    }

    public void notifyDestroy() {
        if (callback != null) {
            callback.onDestroyed();
        }
    }

    /**
     * 获取当前的Activity
     */
    public Activity getActivity() {
        if (activityRef == null) {
            IKLog.info(TAG + " activity == null");
            return null;
        }
        // This can still be null after the garbage collector clears the soft reference; only the
        // never-set case is logged.
        return activityRef.get();
    }

    /**
     * 设置回调
     */
    public void setCallback(ActivityCallback callback) {
        this.callback = callback;
        dialogShowing = true;
    }

    public void setDialogShowing(boolean versionUpDialogShow) {
        dialogShowing = versionUpDialogShow;
    }

    /**
     * 获取当前Activity的回调
     */
    public interface ActivityCallback {
        void onReady(Activity activity);

        void onDestroyed();
    }
}
