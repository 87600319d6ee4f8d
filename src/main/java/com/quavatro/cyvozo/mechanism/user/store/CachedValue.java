/*
 * Caches one value for a fixed storage key, reading it lazily through DataConverter as the given
 * type and writing through on every set; both methods lock the instance.
 */
package com.quavatro.cyvozo.mechanism.user.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.quavatro.cyvozo.common.audio.DataConverter;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CachedValue<T> {
    private final String key;
    private final Class<T> type;

    private T value;

    public CachedValue(String key, Class<T> type) {
        this.key = key;
        this.type = type;
    }

    synchronized
    public void setValue(@NonNull T value) {
        this.value = value;
        DataConverter.put(key, value);
    }

    /**
     * A null result is not cached, so each call retries the read until a value is found; a read
     * that throws returns null.
     */
    @Nullable
    synchronized
    public T getValue() {
        T ret;
        if (value != null) {
            ret = value;
        } else {
            try {
                ret = (T) DataConverter.get(key, type);
                value = ret;
            } catch (Exception ignored) {
                ret = null;
            }
        }

        return ret;
    }
}
