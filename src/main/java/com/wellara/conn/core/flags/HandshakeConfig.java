/*
 * Names the 16-bit command codes that the connection's packets carry in their command field.
 */
package com.wellara.conn.core.flags;

import com.wellara.conn.core.uint.UInt16;

/**
 * Commands of the long connection, shared with its server.
 */
public final class HandshakeConfig {
    /**
     * The codes fall in ranges: 0x0001 to 0x0004 for the link itself, 0x001x for login and
     * validation, 0x002x for subscribing and 0x003x for pushes.
     */
    public static final UInt16 HEARTBEAT = UInt16.of(0x0001);
    public static final UInt16 HANDSHAKE = UInt16.of(0x0002);
    /**
     * CMD_HANDSHAKE is the same object as HANDSHAKE, so code comparing against either name matches
     * the same packets.
     */
    public static final UInt16 CMD_HANDSHAKE = HANDSHAKE;
    public static final UInt16 CMD_HANDSHAKE_ACK = UInt16.of(0x0003);
    public static final UInt16 CMD_PLAIN_NOTIFY = UInt16.of(0x0004);
    public static final UInt16 LOGIN = UInt16.of(0x0010);
    public static final UInt16 VALIDATE_REQUEST = UInt16.of(0x0011);
    public static final UInt16 VALIDATE_RESPONSE = UInt16.of(0x0012);
    public static final UInt16 SUBSCRIBE = UInt16.of(0x0020);
    public static final UInt16 LIVE_REQUEST = UInt16.of(0x0021);
    public static final UInt16 PUSH_MSG_3 = UInt16.of(0x0030);
    public static final UInt16 PUSH_MSG_4 = UInt16.of(0x0031);
    public static final UInt16 PUSH_ACK = UInt16.of(0x0032);

    private HandshakeConfig() {
    }
}
