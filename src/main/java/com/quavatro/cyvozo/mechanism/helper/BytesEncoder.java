package com.quavatro.cyvozo.mechanism.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Packs a request body before upload: gzip.
 */
public final class BytesEncoder {
    private BytesEncoder() {
    }

    /**
     * The gzip form of data, or null when data is null or packing fails.
     */
    public static byte[] encode(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(32, data.length / 2));
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }
}
