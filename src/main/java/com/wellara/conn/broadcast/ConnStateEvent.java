package com.wellara.conn.broadcast;

/**
 * Event of a broadcast connection: it has left its room (unsubscribed).
 */
public final class ConnStateEvent {
    public final long createdAt = System.currentTimeMillis();

    private ConnStateEvent() {
    }

    public static ConnStateEvent create() {
        return new ConnStateEvent();
    }
}
