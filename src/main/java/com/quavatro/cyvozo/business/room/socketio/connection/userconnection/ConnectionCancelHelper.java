package com.quavatro.cyvozo.business.room.socketio.connection.userconnection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sends still waiting for their answer, by tag, so that one can be dropped (for example the
 * enter-room message when the room is left first). A new send under a tag replaces the older one.
 */
public final class ConnectionCancelHelper {
    private static final Map<String, Runnable> pending = new ConcurrentHashMap<>();

    private ConnectionCancelHelper() {
    }

    static void register(String tag, Runnable cancel) {
        pending.put(tag, cancel);
    }

    static void done(String tag, Runnable cancel) {
        pending.remove(tag, cancel);
    }

    /**
     * Drops the pending send of that tag: it ends as CANCELLED and a later answer is ignored.
     */
    public static void cancelByTag(String tag) {
        Runnable cancel = pending.remove(tag);
        if (cancel != null) {
            cancel.run();
        }
    }
}
