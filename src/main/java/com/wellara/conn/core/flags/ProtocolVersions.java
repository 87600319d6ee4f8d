/*
 * Lists the version values that mark a packet as sent without the handshake, with it, or on a
 * broadcast connection.
 */
package com.wellara.conn.core.flags;

import com.wellara.conn.core.uint.UInt16;

/**
 * Protocol version of each kind of connection.
 */
public final class ProtocolVersions {
    public static final UInt16 WITHOUT_HANDSHAKE = UInt16.of(1);
    public static final UInt16 WITH_HANDSHAKE = UInt16.of(2);
    public static final UInt16 BROADCAST = UInt16.of(3);

    private ProtocolVersions() {
    }
}
