package com.quavatro.cyvozo.business.room.socketio.connection.core.utils;

import com.quavatro.cyvozo.base.utils.log.Logger;

import rx.functions.Action1;

/**
 * Wraps a message handler of the room connection so that an exception it throws is logged and
 * does not reach the connection's pipeline.
 */
public final class CompatUtils {

    private CompatUtils() {
    }

    public static <T> Action1<T> wrap(final Action1<T> action) {
        return new Action1<T>() {
            @Override
            public void call(T value) {
                try {
                    action.call(value);
                } catch (RuntimeException e) {
                    Logger.error("handler failed: " + e);
                }
            }
        };
    }
}
