/*
 * Wraps one shared Gson instance for writing objects to JSON and reading JSON arrays back as typed
 * lists. It returns null instead of throwing when the input is empty or cannot be parsed.
 */
package com.ralmevia.chatdata.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    private static final Gson gson;

    static {
        gson = new Gson();
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    @Nullable
    public static <E> List<E> fromJsonList(@NonNull String json, Class<E> cls) {
        List<E> list = null;
        // Empty or null text returns null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            // Parse errors are printed and swallowed, so callers must handle a null list.
            list = gson.fromJson(json, new ListTypeToken(cls));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A hand-built ParameterizedType describing ArrayList<E>, so Gson knows the element class and
     * builds E objects instead of generic maps.
     */
    private static final class ListTypeToken implements ParameterizedType {
        private Type elementType;

        private ListTypeToken(Type elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
