/*
 * Holds the UInt16 command ids sent with room messages on the long connection, one constant per
 * message kind, numbered in sequence.
 */
package com.quavatro.cyvozo.conn;

import com.wellara.conn.core.uint.UInt16;

/**
 * Commands of the room's messages on the long connection.
 */
public final class ConnCommand {
    public static final UInt16 ENTER_ROOM = UInt16.of(0x0101);
    public static final UInt16 LEAVE_ROOM = UInt16.of(0x0102);
    public static final UInt16 CHAT = UInt16.of(0x0103);
    public static final UInt16 GIFT = UInt16.of(0x0104);
    public static final UInt16 GIFT_CONTINUE = UInt16.of(0x0105);
    public static final UInt16 GIFT_BATCH = UInt16.of(0x0106);
    public static final UInt16 FOLLOW = UInt16.of(0x0107);
    public static final UInt16 SHARE = UInt16.of(0x0108);
    public static final UInt16 KICK = UInt16.of(0x0109);
    public static final UInt16 ROOM_ADMIN = UInt16.of(0x010A);

    /**
     * Private and empty, so the class is never instantiated and serves only as a holder of
     * constants.
     */
    private ConnCommand() {
    }
}
