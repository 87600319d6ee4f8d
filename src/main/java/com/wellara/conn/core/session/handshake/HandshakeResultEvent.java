/*
 * Immutable outcome of one handshake reply: whether it passed the type check, the server result
 * code, and milliseconds from the latest send to the reply.
 */
package com.wellara.conn.core.session.handshake;

import com.wellara.conn.core.uint.UInt16;

public final class HandshakeResultEvent {
    public final boolean success;
    public final UInt16 resCode;
    public final long cost;

    public HandshakeResultEvent(boolean success, UInt16 resCode, long cost) {
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "HandshakeResultEvent{" +
                "success=" + success +
                ", resCode=" + resCode +
                ", cost=" + cost +
                '}';
    }
}
