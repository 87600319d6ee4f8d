package com.wellara.conn.core.flags;

import com.wellara.conn.core.uint.UInt8;

/**
 * The type byte of a packet: a plain message, or a push that wants an ack.
 */
public final class PushFlags {
    public static final UInt8 DEFAULT = UInt8.of(0);
    public static final UInt8 NEED_ACK = UInt8.of(1);

    private PushFlags() {
    }
}
