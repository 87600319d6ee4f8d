/*
 * Reads and writes the app's key-value settings in one SharedPreferences file through a lazily
 * created singleton. The singleton holds no data: every call fetches the file from the application
 * context, reads from memory, and writes with apply, which updates memory at once and writes to
 * disk in the background. The get and put overloads pick the typed method from the type of the
 * default or the value.
 */
package com.quavatro.cyvozo.mechanism.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

/**
 * The app's settings file. Each put is seen at once by every get; commit (or its other names
 * apply, save, flush) makes sure the values are written to disk.
 */
public class PreferenceManager {

    /**
     * Renaming this file leaves every saved value behind in the old file.
     */
    static final String PREFERENCE_NAME = "inke_preference";

    /**
     * Marked volatile so the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile PreferenceManager instance;

    private PreferenceManager() {
    }

    public static PreferenceManager getInstance() {
        if (instance == null) {
            synchronized (PreferenceManager.class) {
                if (instance == null) {
                    instance = new PreferenceManager();
                }
            }
        }
        return instance;
    }

    /**
     * The settings file of the app's context (the platform keeps one object per file).
     */
    private SharedPreferences preferences() {
        return ResourceUtils.getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        // Reading a key stored under another type throws ClassCastException from
        // SharedPreferences.
        return preferences().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public boolean getBoolean2(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public String get(String key, String defValue) {
        return getString(key, defValue);
    }

    /**
     * Example: get(key, 0) resolves to getInt and get(key, 0L) to getLong, so the type of the
     * default decides what is read.
     */
    public int get(String key, int defValue) {
        return getInt(key, defValue);
    }

    public long get(String key, long defValue) {
        return getLong(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // Returns at once; the value is visible to every get right away, but the disk write
        // finishes later.
        preferences().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, long value) {
        putLong(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return preferences().contains(key);
    }

    /**
     * Waits until every value put so far is on disk.
     */
    public boolean commit() {
        // Commits an edit with no changes of its own and returns its success flag.
        return preferences().edit().commit();
    }

    /**
     * apply, save and flush all call commit and drop its result, so they block just as commit
     * does.
     */
    public void apply() {
        commit();
    }

    public void save() {
        commit();
    }

    public void flush() {
        commit();
    }
}
