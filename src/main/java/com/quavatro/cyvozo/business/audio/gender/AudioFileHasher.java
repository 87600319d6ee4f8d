package com.quavatro.cyvozo.business.audio.gender;

import com.quavatro.cyvozo.base.utils.codec.DigestUtils;
import com.quavatro.cyvozo.base.utils.codec.HashUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The SHA-1 of a file's content, as lower-case hexadecimal: the same file always gives the same
 * text (the cast picture's image id is made from it).
 */
public final class AudioFileHasher {

    private AudioFileHasher() {
    }

    public static String computeSha1(String filePath) throws IOException {
        MessageDigest digest = DigestUtils.getDigest();
        InputStream in = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return HashUtils.toHex(digest.digest());
    }
}
