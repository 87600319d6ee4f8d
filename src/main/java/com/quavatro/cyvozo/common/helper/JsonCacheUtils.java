/*
 * Keeps objects as Gson JSON in a json_cache folder under the app's files directory, created on
 * demand. Objects stored by key go to a file named from the key's MD5, while objects stored at a
 * path go to that file as given. The path helpers build names in the same folder. Reads go through
 * readText and then fromJson, so a missing file, an unreadable file or bad JSON all come back as
 * null.
 */
package com.quavatro.cyvozo.common.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quavatro.cyvozo.base.utils.AppContexts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Objects kept as JSON files in the app's private storage: by key (put, get, remove, save, load)
 * in the cache folder, or at a path (write, read and their aliases). A missing or unreadable file
 * reads as null.
 */
public class JsonCacheUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final Gson GSON = new Gson();

    private static final String CACHE_FOLDER = "json_cache";

    /**
     * Uses the files folder rather than the cache folder, and creates json_cache on each call if
     * it is absent.
     */
    protected static File getCacheDir() {
        Context context = AppContexts.getAppContext();
        File dir = new File(context.getFilesDir(), CACHE_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    protected static String pathOf(String name) {
        return new File(getCacheDir(), name).getAbsolutePath();
    }

    /**
     * Hashing the key's UTF-8 bytes gives every key string a valid file name, and the same key
     * always lands on the same file.
     */
    private static File fileOfKey(String key) {
        return new File(getCacheDir(), "key_" + Md5Utils.md5OfBytes(key.getBytes(UTF_8)));
    }

    // ---- by key ----

    public static void put(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A null value erases the stored entry instead of writing "null".
        if (value == null) {
            remove(key);
            return;
        }
        writeText(fileOfKey(key), GSON.toJson(value));
    }

    public static Object get(String key, Class<?> type) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // get returns a plain Object, so the caller casts it to type; a key never put reads as
        // null.
        return fromJson(readText(fileOfKey(key)), type);
    }

    public static void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            fileOfKey(key).delete();
        }
    }

    public static void save(String key, Object value) {
        put(key, value);
    }

    public static Object load(String key, Class<?> type) {
        return get(key, type);
    }

    // ---- at a path ----

    public static void write(String path, Object value) {
        writeObject(path, value);
    }

    public static void writeObject(String path, Object value) {
        // Unlike put, a null value here leaves any existing file untouched.
        if (TextUtils.isEmpty(path) || value == null) {
            return;
        }
        writeText(new File(path), GSON.toJson(value));
    }

    public static void saveObject(String path, Object value) {
        writeObject(path, value);
    }

    public static Object read(String path, Class<?> type) {
        return readObject(path, type);
    }

    public static <T> T readObject(String path, Class<T> type) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return fromJson(readText(new File(path)), type);
    }

    public static <T> T loadObject(String path, Class<T> type) {
        return readObject(path, type);
    }

    public static boolean deleteFile(String path) {
        // An empty path gives false without touching the disk.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static <T> T fromJson(String json, Class<T> type) {
        // Only a JSON syntax error is turned into null; an empty text or a null type also gives
        // null.
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    // ---- keys and paths ----

    public static String getLoginKey() {
        return "login_result";
    }

    public static String getVisitorKey() {
        return "visitor_login_result";
    }

    public static String getLoginTypeKey() {
        return "login_type";
    }

    /**
     * A uid of 7 gives "user_model_7", so each user has a separate entry.
     */
    public static String getUserKey(int uid) {
        return "user_model_" + uid;
    }

    public static String getCacheKey(int uid) {
        return "user_cache_" + uid;
    }

    public static String getLabelConfigKey() {
        return "label_config";
    }

    /**
     * A path is not hashed: this gives json_cache/acco_list.json, next to the key_ files.
     */
    public static String getAccoListPath() {
        return pathOf("acco_list.json");
    }

    public static String getHofPicListPath() {
        return pathOf("hof_pic_list.json");
    }

    public static String getMainTabCachePath() {
        return pathOf("main_tab.json");
    }

    /** The file that keeps the bound phone number of a user. */
    public static String getPhoneFilePath(int uid) {
        // A uid of 7 gives json_cache/phone_7.
        return pathOf("phone_" + uid);
    }

    /** The cached main tabs, as JSON; "" when there are none. */
    public static String getTabCache() {
        String json = readText(new File(getMainTabCachePath()));
        // Callers get "" rather than null when the tab file is missing or cannot be read.
        return json == null ? "" : json;
    }

    // ---- files ----

    private static void writeText(File file, String text) {
        // The parent is created here because the write methods take any path, not only one inside
        // json_cache.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream replaces the whole file on each write.
            out = new FileOutputStream(file);
            out.write(text.getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    private static String readText(File file) {
        // isFile is false both for a missing path and for a folder, so both read as null.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
