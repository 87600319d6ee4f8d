package com.wellara.conn.core.crypto;

import com.wellara.conn.core.util.GzipUtils;

/**
 * RC4 cipher bound to a single key
 */
public class Rc4Cipher {

    private final String key;

    public Rc4Cipher(String key) {
        this.key = key;
    }

    /**
     * decrypt the buffer
     *
     * @param body cipher text buffer
     * @return clear text
     */
    public byte[] decrypt(byte[] body) {
        try {
            byte[] decrypt = Rc4Util.crypt(body, key);
            return GzipUtils.gunzip(decrypt);
        } catch (Exception e) {
            // This should never occurs
            throw new RuntimeException("impossible", e);
        }
    }

    /**
     * encrypt the buffer
     *
     * @param raw clear text buffer
     * @return encrypted byte[]
     */
    public byte[] encrypt(byte[] raw) {
        try {
            return Rc4Util.crypt(raw, key);
        } catch (Exception e) {
            // This should never occurs
            throw new RuntimeException("impossible", e);
        }
    }
}
