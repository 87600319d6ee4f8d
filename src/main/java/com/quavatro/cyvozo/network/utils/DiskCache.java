/*
 * Stores string values as files in one directory, each named by HashUtils.hash of its key. Each
 * value is wrapped in JSON with its save time. put and get are synchronized on the instance, so
 * calls on one DiskCache don't interleave, but separate instances on the same directory aren't
 * coordinated. get returns the whole wrapper text, not the bare value. Read errors yield ""; a
 * failed write only prints its stack trace.
 */
package com.quavatro.cyvozo.network.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * One file a key under a folder. Each entry is kept in a wrapper that holds the time it was saved
 * ("time") and the data ("resultJsonStr"); get returns the wrapper, or "" when there is none.
 */
public class DiskCache {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File directory;

    public DiskCache(File directory) {
        this.directory = directory;
    }

    public synchronized void put(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        JSONObject wrapper = new JSONObject();
        try {
            // Milliseconds since the epoch, comparable with System.currentTimeMillis() to judge an
            // entry's age.
            wrapper.put("time", System.currentTimeMillis());
            wrapper.put("resultJsonStr", value);
        } catch (JSONException e) {
            return;
        }
        // The folder is created on the first put; if it can't be made, the value is not saved.
        if (!directory.exists() && !directory.mkdirs()) {
            return;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates the file, so a second put for the same key replaces the
            // first entry.
            out = new FileOutputStream(new File(directory, HashUtils.hash(key)));
            out.write(wrapper.toString().getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public synchronized String get(String key) {
        if (key == null) {
            return "";
        }
        File file = new File(directory, HashUtils.hash(key));
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized to the file's length when read; the int cast limits entries to
            // under 2 GB.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // Stops early if the file shrank while being read, leaving read below data.length.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Decodes only the bytes actually read, so a short read yields shorter text rather
            // than trailing zero bytes.
            return new String(data, 0, read, UTF8);
        } catch (IOException e) {
            return "";
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
