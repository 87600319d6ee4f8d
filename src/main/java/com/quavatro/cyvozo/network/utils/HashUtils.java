/*
 * Digests the string's UTF-8 bytes with MD5 and writes each of the 16 result bytes as two hex
 * digits, which gives 32 characters.
 */
package com.quavatro.cyvozo.network.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 of a string; null hashes as "".
 */
public class HashUtils {

    public static String hash(String source) {
        if (source == null) {
            source = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(source.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The shifted value is masked because b is sign-extended. For example, byte 0xA5
                // (-91) >> 4 gives -6, & 0xF gives 10, and the pair written is 'a', '5'.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
