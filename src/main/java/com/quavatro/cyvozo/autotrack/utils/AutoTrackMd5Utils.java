/*
 * Hashes a byte array with MD5 and writes the digest out as hex digits.
 */
package com.quavatro.cyvozo.autotrack.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AutoTrackMd5Utils {

    /**
     * Lower-case hex MD5 of the bytes; "" if MD5 is unavailable.
     */
    public static String encode(byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(input);
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Each byte gives two hex digits, high nibble first; masking with 0xf drops the
                // sign bits, so the byte 0xAB (-85) gives 'a' then 'b', and a 16-byte digest gives
                // 32 characters.
                builder.append(Character.forDigit((b >> 4) & 0xf, 16));
                builder.append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
