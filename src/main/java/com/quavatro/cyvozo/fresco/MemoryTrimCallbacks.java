/*
 * Receives the platform's memory callbacks and forwards them as Fresco trim requests to every
 * registered trimmable. Fresco registers its caches through the registry methods. A low-memory
 * signal, or a trim level of moderate or above, picks a foreground or background trim type from
 * whether the app's process is showing. Each entry is then trimmed under the same lock that guards
 * registration.
 */
package com.quavatro.cyvozo.fresco;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.Processes;

import java.util.HashSet;
import java.util.Set;

/**
 * listen for memory trim event and trim all the registered trimmable
 */

class MemoryTrimCallbacks implements ComponentCallbacks2, MemoryTrimmableRegistry {
    private final Object lock = new Object();
    /**
     * A HashSet ignores duplicate registrations, so each trimmable is trimmed once per event
     * however often it was added.
     */
    private final Set<MemoryTrimmable> trimmables = new HashSet<>();

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        synchronized (lock) {
            trimmables.add(trimmable);
        }
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        synchronized (lock) {
            trimmables.remove(trimmable);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        final Context context = AppContexts.getAppContext();
        // The trim type depends on whether the app's own process is currently showing, not on
        // which callback arrived.
        boolean isForeground = Processes.isProcessShowing(context, context.getPackageName());
        final MemoryTrimType trimType;
        if (isForeground) {
            trimType = MemoryTrimType.OnSystemLowMemoryWhileAppInForeground;
        } else {
            trimType = MemoryTrimType.OnSystemLowMemoryWhileAppInBackground;
        }
        // Trimming while holding the lock keeps registration and removal from changing the set
        // during iteration.
        synchronized (lock) {
            for (final MemoryTrimmable trimmable : trimmables) {
                trimmable.trim(trimType);
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Levels below TRIM_MEMORY_MODERATE, such as the running-low levels, UI_HIDDEN and
        // BACKGROUND, are ignored; MODERATE and COMPLETE are handled like onLowMemory.
        if (level >= TRIM_MEMORY_MODERATE) {
            onLowMemory();
        }
    }
}
