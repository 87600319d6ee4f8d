package com.wellara.conn.broadcast;

/**
 * Event of a broadcast connection: a subscribe to its room has started.
 */
public final class ConnEvent {
    public final long createdAt = System.currentTimeMillis();

    private ConnEvent() {
    }

    public static ConnEvent create() {
        return new ConnEvent();
    }
}
