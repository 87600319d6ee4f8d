/*
 * Compresses and decompresses whole byte arrays in memory using the GZIP format. gunzip copies the
 * stream in 2 KB chunks and propagates IOException, while gzip prints its own IOException and
 * returns whatever the output buffer holds.
 */
package com.wellara.conn.core.util;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] gunzip(byte[] compressBytes) throws IOException {
        GZIPInputStream compressedStream = null;
        ByteArrayOutputStream uncompressedStream = null;
        try{
            compressedStream = new GZIPInputStream(new ByteArrayInputStream(compressBytes));
            // The compressed length is only the starting capacity; the buffer grows as the data
            // expands.
            uncompressedStream = new ByteArrayOutputStream(compressBytes.length);
            copyStream(compressedStream, uncompressedStream);
            uncompressedStream.flush();
            return uncompressedStream.toByteArray();
        } finally {
            // Both streams are closed even when decompression throws; close errors are printed,
            // not thrown.
            closeQuietly(uncompressedStream);
            closeQuietly(compressedStream);
        }
    }

    private static void copyStream(@NonNull InputStream inputStream, @NonNull OutputStream outputStream) throws IOException {
        final byte[] bytes = new byte[2 * 1024];
        int count;
        // read returns -1 at end of stream; a short read writes only count bytes.
        while ((count = inputStream.read(bytes)) != -1) {
            outputStream.write(bytes, 0, count);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if(closeable != null){
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] gzip(byte[] uncompressBytes) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = null;
        try{
            gzipOutputStream = new GZIPOutputStream(outputStream);
            gzipOutputStream.write(uncompressBytes);
            gzipOutputStream.flush();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            if(gzipOutputStream != null) {
                try {
                    // close finishes the deflater and writes the GZIP trailer, so toByteArray
                    // below must run after it.
                    gzipOutputStream.close();
                } catch (IOException ignored) {}
            }
        }
        return outputStream.toByteArray();
    }
}
