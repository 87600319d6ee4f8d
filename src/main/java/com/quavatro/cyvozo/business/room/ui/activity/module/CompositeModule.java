/*
 * Forwards every activity lifecycle callback, touch event, activity result and new intent to a
 * fixed list of sub-modules, and lets callers look up one sub-module by type. The list is given
 * once to the constructor and never replaced, so the set of modules that receive callbacks is
 * fixed for the object's lifetime.
 */
package com.quavatro.cyvozo.business.room.ui.activity.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.quavatro.cyvozo.common.functional.IterableOps;
import com.quavatro.cyvozo.mechanism.proxy.ProxyFactory;

import java.util.Collections;
import java.util.List;

public class CompositeModule implements ActivityLifecycleListener {

    private final List<ActivityLifecycleListener> subModules;

    public CompositeModule(@NonNull List<ActivityLifecycleListener> modules) {
        // The unmodifiable wrapper stops changes through this class, but it is a view and not a
        // copy, so later changes to the caller's list still show through.
        subModules = Collections.unmodifiableList(modules);
    }

    /**
     * Scans in list order and returns the first module that is an instance of type, so with two
     * matching modules the earlier one wins.
     */
    @SuppressWarnings("unchecked")
    public <T extends ActivityLifecycleListener> T getSubModule(Class<? extends T> type) {
        for (ActivityLifecycleListener module : subModules) {
            if (type.isInstance(module)) {
                return (T) module;
            }
        }

        // When no module matches an interface type, a ProxyFactory object is returned in place of
        // null; for a class type with no match the result is null, and callers must handle it.
        if (type.isInterface()) {
            return (T) ProxyFactory.create(type);
        }


        return null;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        IterableOps.forEach(subModules, m -> m.onCreate(savedInstance));
    }

    @Override
    public void onResume() {
        IterableOps.forEach(subModules, ActivityLifecycleListener::onResume);
    }

    @Override
    public void onPause() {
        IterableOps.forEach(subModules, ActivityLifecycleListener::onPause);
    }

    @Override
    public void onStop() {
        IterableOps.forEach(subModules, ActivityLifecycleListener::onStop);
    }

    @Override
    public void onRestart() {
        IterableOps.forEach(subModules, ActivityLifecycleListener::onRestart);
    }

    @Override
    public void onDestroy() {
        IterableOps.forEach(subModules, ActivityLifecycleListener::onDestroy);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        IterableOps.forEach(subModules, m -> m.onTouchEvent(event));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IterableOps.forEach(subModules, m -> m.onActivityResult(requestCode, resultCode, intent));
    }

    @Override
    public void onNewIntent(Intent intent) {
        IterableOps.forEach(subModules, m -> m.onNewIntent(intent));
    }
}
