/*
 * Process-wide registry of activities keyed by class name. Activities are held through weak
 * references, so an entry does not keep an activity from being collected. recordActivity adds an
 * entry and prunes any whose activity is gone, and removeActivity drops one by name. The lookups
 * and finishActivity turn a class name back into the stored instance. Writes are synchronized on
 * the singleton, while isActivityActive and getActivityByName read the map without that lock.
 */
package com.quavatro.cyvozo.autotrack.monitor.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityCollections {

    private static volatile ActivityCollections sInstance;
    /**
     * Keyed by activity.getClass().getName(), so at most one instance per class is tracked.
     */
    private Map<String, ActivityRef> mActivityRefs = new HashMap<String, ActivityRef>();

    private ActivityCollections() {
    }

    /**
     * The whole method is synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized ActivityCollections getInstance() {

        if (sInstance == null) {
            sInstance = new ActivityCollections();
        }

        return sInstance;
    }

    /**
     * True while an entry exists, even if its activity was already collected but not yet pruned.
     */
    public boolean isActivityActive(String activityName) {
        return sInstance != null && mActivityRefs != null && mActivityRefs.containsKey(activityName);
    }

    /**
     * Scans all entries instead of looking up the key, comparing each live activity's class name
     * and skipping cleared references; returns null when nothing matches.
     */
    public Activity getActivityByName(String activityName) {
        if (sInstance == null) {
            return null;
        }
        Collection<ActivityRef> activityRefs = mActivityRefs.values();
        if (activityRefs != null && !activityRefs.isEmpty()) {
            Iterator<ActivityRef> iter = activityRefs.iterator();
            while (iter.hasNext()) {
                ActivityRef activityRef = iter.next();
                Activity activity = activityRef.get();
                if (activity != null && TextUtils.equals(activityName, activity.getClass().getName())) {
                    return activity;
                }
            }
        }
        return null;
    }

    public synchronized void recordActivity(Activity activity) {
        if (activity != null) {
            String key = activity.getClass().getName();
            AutoTrackLogger.i("recordActivity(key=" + key + ")");
            // Only the first instance of a class is stored. A later instance of the same class
            // does not replace it while the stored instance is still alive.
            if (!mActivityRefs.containsKey(key) || mActivityRefs.get(key).get() == null) {
                mActivityRefs.put(key, new ActivityRef(activity));
            }

            //Drop entries whose activity has been garbage collected.
            Iterator<String> keys = mActivityRefs.keySet().iterator();
            // Keys are gathered first and removed after the loop, because removing from the
            // HashMap while its key-set iterator is in use would throw
            // ConcurrentModificationException.
            List<String> toDelete = new ArrayList<>();
            while (keys.hasNext()) {
                String k = keys.next();
                if (mActivityRefs.get(k).get() == null) {
                    //Activity is deallocated.
                    toDelete.add(k);
                } else {
                    //Activity is still available.
                    AutoTrackLogger.d("Exist Activity : " + k);
                }
            }

            for (String k_tmp : toDelete) {
                mActivityRefs.remove(k_tmp);
            }
        }
    }

    public synchronized void removeActivity(String key) {
        AutoTrackLogger.i("removeActivity(key=" + key + ")");
        mActivityRefs.remove(key);
    }

    /**
     * Finishes the stored instance of the named class and drops its entry; does nothing when no
     * live instance matches.
     */
    public void finishActivity(String key) {
        Activity act = getActivityByName(key);

        if (act != null) {
            AutoTrackLogger.d("finish activity : " + act.toString());
            act.finish();
            removeActivity(key);
        }
    }

    /**
     * Weak reference whose toString shows the activity while it is alive, and the reference itself
     * once it has been cleared.
     */
    private class ActivityRef extends WeakReference<Activity> {

        public ActivityRef(Activity r) {
            super(r);
        }

        public ActivityRef(Activity r, ReferenceQueue<? super Activity> q) {
            super(r, q);
        }

        @Override
        public String toString() {
            Activity activity = get();
            return activity != null ? activity.toString() : super.toString();
        }
    }
}
