/*
 * Keeps at most one broadcast connection in a static field guarded by lock. connect creates the
 * connection, replaces it when the slot changes, or reuses it. It then binds and subscribes;
 * unsubscribe and disconnect act on the same shared connection.
 */
package com.wellara.conn.broadcast;

import android.support.annotation.GuardedBy;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.uint.UInt32;

public class BroadcastConnectionManager {
    private static final Object lock = new Object();
    @GuardedBy("lock")
    private static BroadcastConnection connection;

    public static BroadcastConnection getConnection() {
        synchronized (lock) {
            return connection;
        }
    }

    /**
     * Same slot keeps the existing connection even when liveId differs. For example, with slot 3
     * connected, connect(uid, "b", 3) reuses it, rebinds it to "b" and subscribes again. A
     * different slot shuts the old connection down first. bind precedes connect in both
     * new-connection branches because connect throws on an unbound connection.
     */
    public static void connect(UInt32 uid, String liveId, int slot) {
        BroadcastConnection current;
        synchronized (lock) {
            if (connection == null) {
                connection = ConnectionManager.createSa2(uid);
                connection.bind(liveId, slot);
                connection.connect("broadcast conn first subscribe");
            } else if (slot != connection.createWatchHandler()) {
                connection.shutdown();
                connection = ConnectionManager.createSa2(uid);
                connection.bind(liveId, slot);
                connection.connect("broadcast conn subscribe for another slot");
            }
            current = connection;
        }

        // 无论如何都会调用设定liveid和订阅topic
        current.bind(liveId, slot);
        // Runs outside the lock on the captured reference, so it acts on the connection chosen
        // above even if another thread replaces the field in between.
        current.subscribe();
    }

    public static void unsubscribe() {
        synchronized (lock) {
            if (connection != null) {
                // Keeps the connection open; only the subscription is dropped.
                connection.unsubscribe();
            }
        }
    }

    public static void disconnect() {
        synchronized (lock) {
            if (connection != null && !connection.isShutdown()) {
                connection.shutdown();
            }

            // The field is cleared even when the connection was already shut down, so the next
            // connect always builds a fresh one.
            connection = null;
        }
    }

}
