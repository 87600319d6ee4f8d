/*
 * Computes a file's MD5 by streaming it in 4096-byte chunks, and renders a digest as hex.
 * digestFile returns null on any failure, such as a missing file, and toHexString passes that null
 * through, so the two can be chained without a check in between.
 */
package com.quavatro.cyvozo.log.upload.digest;

import android.util.Log;

import com.quavatro.cyvozo.base.utils.codec.HashUtils;
import com.quavatro.cyvozo.base.utils.io.CloseUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * digest file
 */

public class FileDigest {
    private static final int IO_BUFFER_SIZE = 4096;

    /**
     * 获取digest: the file's MD5, or null when it can't be read.
     */
    public static byte[] digestFile(File file) {
        byte[] buffer = new byte[IO_BUFFER_SIZE];
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file), IO_BUFFER_SIZE);
            MessageDigest digest = updateDigest(buffer, MessageDigest.getInstance("MD5"), in);
            return digest.digest();
        } catch (Exception e) {
            Log.e("IKLog", "");
            return null;
        } finally {
            // Runs on success and failure alike, so the stream is closed even when hashing throws;
            // in is still null if opening the file failed.
            CloseUtils.closeQuietly(in);
        }
    }

    /**
     * 获取digest的运行结果
     */
    public static String toHexString(byte[] digest) {
        return digest == null ? null : HashUtils.toHex(digest);
    }

    private static MessageDigest updateDigest(byte[] buffer, MessageDigest digest, InputStream data) throws IOException {
        int length = data.read(buffer, 0, IO_BUFFER_SIZE);
        while (length > -1) {
            // Only the bytes actually read are hashed: a 10000-byte file is fed as 4096, 4096 and
            // 1808, and the loop stops when read returns -1.
            digest.update(buffer, 0, length);
            length = data.read(buffer, 0, IO_BUFFER_SIZE);
        }
        return digest;
    }

}
