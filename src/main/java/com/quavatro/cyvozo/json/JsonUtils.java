/*
 * Converts objects to and from JSON through one shared Gson instance. Both fromJson overloads
 * return null instead of throwing when the input is null or empty or Gson fails, so callers must
 * null-check the result.
 */
package com.quavatro.cyvozo.json;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * json utils
 */

public class JsonUtils {
    private final static Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <E> E fromJson(String json, Class<E> classOfT) {
        E r = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                r = gson.fromJson(json, classOfT);
            } catch (Exception e) {
            }
        }
        return r;
    }

    public static <E> E fromJson(String json, Type type) {
        E r = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // The Type overload serves generic targets such as lists, which a plain Class
                // cannot express.
                r = gson.fromJson(json, type);
            } catch (Exception e) {
            }
        }
        return r;
    }
}
