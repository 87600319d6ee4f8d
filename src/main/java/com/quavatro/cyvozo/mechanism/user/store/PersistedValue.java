/*
 * Wraps one JSON cache entry, named by key and decoded as type, behind a synchronized in-memory
 * copy. set stores the value and writes it through; get reads the cache only while no value is
 * held, and returns null if loading fails.
 */
package com.quavatro.cyvozo.mechanism.user.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.quavatro.cyvozo.common.helper.JsonCacheUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PersistedValue<T> {

    private final String key;
    private final Class<T> type;
    private T cached;

    public PersistedValue(String key, Class<T> type) {
        this.key = key;
        this.type = type;
    }

    public synchronized void set(@NonNull T value) {
        cached = value;
        JsonCacheUtils.put(key, value);
    }

    @Nullable
    public synchronized T get() {
        T result = null;
        // A null load is not remembered, so every get retries the cache until a value loads.
        if (cached != null) {
            result = cached;
        } else {
            try {
                result = (T) JsonCacheUtils.get(key, type);
                cached = result;
            } catch (Exception ignored) {
            }
        }
        return result;
    }

}
