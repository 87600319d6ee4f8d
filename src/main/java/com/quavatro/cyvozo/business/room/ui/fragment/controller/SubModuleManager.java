/*
 * Holds the room's sub-modules and forwards each lifecycle call to every module in list order.
 * getSubModule finds a module by type and, for interface types, falls back to an object from
 * ProxyFactory.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quavatro.cyvozo.common.functional.IterableOps;
import com.quavatro.cyvozo.mechanism.proxy.ProxyFactory;

import java.util.Collections;
import java.util.List;

public class SubModuleManager {

    private final List<IRoomSubModule> subModules;

    public SubModuleManager(@NonNull List<IRoomSubModule> subModules) {
        // The list is wrapped, not copied: callers cannot change it through this class, but later
        // changes to the passed list would show through.
        this.subModules = Collections.unmodifiableList(subModules);
    }

    /**
     * Returns the first module that is an instance of the type. With no match, an interface type
     * gets the result of ProxyFactory.create and a class type gets null.
     */
    public <T extends IRoomSubModule> T getSubModule(Class<? extends T> moduleType) {
        for (IRoomSubModule subModule : this.subModules) {
            if (moduleType.isInstance(subModule)) {
                return (T) subModule;
            }
        }

        if (!moduleType.isInterface()) {
            return null;
        }

        return (T) ProxyFactory.create(moduleType);
    }

    public void onStart() {
        IterableOps.forEach(this.subModules, IRoomSubModule::onStart);
    }

    public void onStop() {
        IterableOps.forEach(this.subModules, IRoomSubModule::onStop);
    }

    public void onResume() {
        IterableOps.forEach(this.subModules, IRoomSubModule::onResume);
    }

    public void onPause() {
        IterableOps.forEach(this.subModules, IRoomSubModule::onPause);
    }

    public void initViews(View mHolder) {
        IterableOps.forEach(this.subModules, module -> module.initViews(mHolder));
    }

    public void onCreate(@Nullable Bundle savedInstance) {
        IterableOps.forEach(this.subModules, module -> module.onCreate(savedInstance));
    }

    public void onDestroy() {
        IterableOps.forEach(this.subModules, IRoomSubModule::onDestroy);
    }

    /**
     * Forwards to each module's onDestroyView; the modules have no separate detach callback here.
     */
    public void onDetach() {
        IterableOps.forEach(this.subModules, IRoomSubModule::onDestroyView);
    }

    public void onViewCreated(@NonNull View view) {
        IterableOps.forEach(this.subModules, module -> module.onViewCreated(view));
    }
}
