package com.wellara.conn.core.flags;

import com.wellara.conn.core.uint.UInt8;

/**
 * flag constants and high-bit checks for raw packet marks
 */
public class PacketFlags {
    public static final UInt8 BASE = UInt8.of(9);
    public static final UInt8 USER = UInt8.of(137);

    public static boolean isHighBitSet(byte mark) {
        return (mark & 0x80) == 0x80;
    }

    public static boolean isHighBitSet(int mark) {
        return (mark & 0x80) == 0x80;
    }
}
