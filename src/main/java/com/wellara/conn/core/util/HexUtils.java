/*
 * Turns bytes into lower-case hex text, two characters per byte.
 */
package com.wellara.conn.core.util;

/**
 * Lower-case hex text of bytes.
 */
public final class HexUtils {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits that the shift brings in for negative bytes: 0xAB gives
            // index 10 here and 11 below, so "ab".
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
