package com.quavatro.cyvozo.mechanism.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

import java.lang.reflect.Type;

/**
 * Objects kept across starts: each value is stored as JSON under its key, in the "pickles"
 * settings file, and read back into the type asked for.
 */
public final class Pickles {

    private static volatile Pickle defaultPickle;

    private Pickles() {
    }

    public static Pickle getDefaultPickle() {
        if (defaultPickle == null) {
            synchronized (Pickles.class) {
                if (defaultPickle == null) {
                    defaultPickle = new Pickle("pickles");
                }
            }
        }
        return defaultPickle;
    }

    public static final class Pickle {
        private final String fileName;
        private final Gson gson = new Gson();

        Pickle(String fileName) {
            this.fileName = fileName;
        }

        private SharedPreferences preferences() {
            return ResourceUtils.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }

        /**
         * The stored value read as type, or null when there is none or it does not read as type.
         */
        public <T> T get(String key, Type type) {
            String json = preferences().getString(key, null);
            if (json == null) {
                return null;
            }
            try {
                return gson.fromJson(json, type);
            } catch (RuntimeException e) {
                return null;
            }
        }

        public <T> T get(String key, TypeToken<T> typeToken) {
            return get(key, typeToken.getType());
        }

        public boolean get(String key, boolean defValue) {
            Boolean value = get(key, Boolean.class);
            return value == null ? defValue : value;
        }

        public String get(String key, String defValue) {
            String value = get(key, String.class);
            return value == null ? defValue : value;
        }

        public boolean getBoolean(String key, boolean defValue) {
            return get(key, defValue);
        }

        public String getString(String key, String defValue) {
            return get(key, defValue);
        }

        /**
         * Stores value (null removes the key); the change is seen at once, and commit or apply
         * writes it to disk.
         */
        public Pickle put(String key, Object value) {
            if (value == null) {
                preferences().edit().remove(key).apply();
            } else {
                preferences().edit().putString(key, gson.toJson(value)).apply();
            }
            return this;
        }

        public Pickle putObject(String key, Object value) {
            return put(key, value);
        }

        public Pickle putBoolean(String key, boolean value) {
            return put(key, value);
        }

        public Pickle putString(String key, String value) {
            return put(key, value);
        }

        public Pickle remove(String key) {
            preferences().edit().remove(key).apply();
            return this;
        }

        public boolean commit() {
            return preferences().edit().commit();
        }

        public void apply() {
            commit();
        }
    }
}
