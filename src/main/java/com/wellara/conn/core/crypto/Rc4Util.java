/*
 * Encrypts or decrypts a byte array with RC4 under a key given as text. crypt builds its own state
 * on every call, so calls share nothing and each one starts the keystream from its beginning.
 */
package com.wellara.conn.core.crypto;

import java.nio.charset.Charset;

/**
 * RC4 over a text key (its UTF-8 bytes). The same call encrypts and decrypts.
 */
public final class Rc4Util {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Rc4Util() {
    }

    public static byte[] crypt(byte[] data, String key) {
        byte[] k = key.getBytes(UTF8);
        // An empty key would make the modulo below divide by zero, so it is refused first.
        if (k.length == 0) {
            throw new IllegalArgumentException("empty rc4 key");
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }
}
