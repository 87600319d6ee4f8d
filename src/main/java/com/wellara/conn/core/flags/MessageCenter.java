package com.wellara.conn.core.flags;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt8;

/**
 * Result codes and the sub command of the long connection's packets.
 */
public final class MessageCenter {
    /** sub command of a message that has none */
    public static final UInt16 DEFAULT = UInt16.of(0);
    /** type of a direct answer (not a push) */
    public static final UInt8 MATCHING_TYPE = PushFlags.DEFAULT;
    public static final UInt16 RES_CODE_SUCCESS = UInt16.of(0);
    public static final UInt16 RSA_KEY_EXPIRED = UInt16.of(601);
    public static final UInt16 SERVER_REBOOT = UInt16.of(602);
    public static final UInt16 RC4_EXPIRED = UInt16.of(603);

    private MessageCenter() {
    }
}
