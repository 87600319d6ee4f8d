/*
 * Converts objects to and from JSON through one shared Gson instance, returning null on null or
 * empty input or any parse failure. The two fromJson overloads log each failure with the input
 * text and the target type, while fromJsonList drops it silently. fromJsonList describes its
 * generic list type with ListType, which only this class can build because its constructor is
 * private.
 */
package com.quavatro.cyvozo.json;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * safe json utils
 */

public class SafeJsonUtils {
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
                Log.e("IKLog", "解析json过程中发生异常: json: + " + json + " class: " + classOfT.getName(), e);
            }
        }
        return r;
    }

    public static <E> E fromJson(String json, Type type) {
        E r = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                r = gson.fromJson(json, type);
            } catch (Exception e) {
                Log.e("IKLog", "解析json过程中发生异常: json: + " + json + " class: " + type.toString(), e);
            }
        }
        return r;
    }

    public static <E> List<E> fromJsonList(String json, Class<E> classOfT) {
        List<E> r = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // ListType(classOfT) describes ArrayList<classOfT>, so Gson builds each element as
                // classOfT; for example User.class with "[{...},{...}]" gives a two-element list
                // of User.
                r = gson.fromJson(json, new ListType(classOfT));
            } catch (Exception e) {
            }
        }
        return r;
    }

    public static final class ListType implements ParameterizedType {
        private Type type;

        private ListType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            // The raw type ArrayList tells Gson which collection class to create.
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
