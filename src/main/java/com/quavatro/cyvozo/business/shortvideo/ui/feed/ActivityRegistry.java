/*
 * Keeps soft references to registered activities so they can later be finished together. A shared
 * instance comes from a lazily loaded holder class, but the public constructor still allows
 * separate registries. register only appends, and finishAll finishes whatever is still alive and
 * then empties the list.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.feed;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 页面注册表
 */
public class ActivityRegistry {
    private static ActivityRegistry instance;
    /**
     * Soft references let the garbage collector reclaim an activity under memory pressure; get()
     * then returns null and finishAll skips that entry.
     */
    private ArrayList<SoftReference<Activity>> activityRefs;

    public ActivityRegistry() {
        activityRefs = new ArrayList<>();
    }

    /**
     * 没有做锁处理
     * @return 注册表
     */
    public static ActivityRegistry getInstance() {
        if (instance == null) {
            instance = InstanceHolder.instance;
        }

        return instance;
    }

    public void register(Activity activity) {
        activityRefs.add(new SoftReference<>(activity));
    }

    /**
     * Finishes the registered pages (record, clip, edit) once their video went out to publish, and
     * forgets them.
     */
    public void finishAll() {
        for (SoftReference<Activity> ref : activityRefs) {
            Activity activity = ref.get();
            // Activities already finishing are skipped so finish() is not requested twice.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityRefs.clear();
    }

    private static class InstanceHolder {
        private static final ActivityRegistry instance = new ActivityRegistry();
    }
}
