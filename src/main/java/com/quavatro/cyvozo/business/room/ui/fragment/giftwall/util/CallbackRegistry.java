/*
 * Queues callbacks in insertion order and runs each of them once against a receiver. After that
 * run the registry is frozen, and register or unregister throws until reset is called. Unnamed
 * callbacks take keys from a counter shared by every instance, so they never collide with each
 * other. Registering an existing name again replaces its callback but keeps its first position.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.giftwall.util;

import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import rx.functions.Action1;

public class CallbackRegistry<V> {
    private static final AtomicInteger nextKey = new AtomicInteger(0);

    private final Map<String, Action1<V>> callbacks = new LinkedHashMap<>();

    private boolean frozen = false;

    public void register(Action1<V> callback) {
        register(String.valueOf(nextKey.getAndIncrement()), callback);
    }

    public void register(@NonNull String name, @NonNull Action1<V> callback) {
        if(frozen) throw new IllegalArgumentException("has reply!");

        callbacks.put(name, callback);
    }

    public void unregister(String name) {
        if(frozen) throw new IllegalArgumentException("has reply!");

        callbacks.remove(name);
    }

    public void dispatch(V receiver) {
        for (Action1<V> callback: callbacks.values()) {
            callback.call(receiver);
        }
        callbacks.clear();
        frozen = true;
    }

    public void reset() {
        callbacks.clear();
        frozen = false;
    }
}
