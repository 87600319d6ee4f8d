/*
 * Holds the room fragment's submodules and fans lifecycle calls out to all of them in list order;
 * notifyHide forwards to onDestroy.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.submodule;

import android.support.annotation.NonNull;
import android.view.View;

import com.quavatro.cyvozo.common.functional.IterableOps;
import com.quavatro.cyvozo.mechanism.proxy.ProxyFactory;

import java.util.Collections;
import java.util.List;

public class ModuleGroup {
    private final List<? extends FragmentModule> subModules;

    public ModuleGroup(@NonNull List<? extends FragmentModule> subModules) {
        // Wraps the caller's list rather than copying it, so changes made through the original
        // list are still seen here.
        this.subModules = Collections.unmodifiableList(subModules);
    }

    /**
     * Returns the first module that is an instance of clazz, so list order decides when several
     * match. If none match, an interface type yields a proxy from ProxyFactory and a class type
     * yields null.
     */
    public <T extends FragmentModule> T getModule(Class<? extends T> clazz) {
        for (FragmentModule module : subModules) {
            if (clazz.isInstance(module)) {
                @SuppressWarnings("unchecked")
                T cast = (T) module;
                return cast;
            }
        }
        @SuppressWarnings("unchecked")
        T instance = clazz.isInterface() ? (T) ProxyFactory.create(clazz) : null;
        return instance;
    }


    public void notifyShow() {
        IterableOps.forEach(subModules, FragmentModule::onShow);
    }


    public void notifyHide() {
        IterableOps.forEach(subModules, FragmentModule::onDestroy);
    }

    public void notifyViewCreated(View view) {
        IterableOps.forEach(subModules, m -> m.onViewCreated(view));
    }
}
