/*
 * Unlike React Native's JavaOnlyArray, which is also a WritableArray, this one can only be read
 * and has no push methods.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. An array held in Java alone.
 */
public class JavaOnlyArray implements ReadableArray {

    private final List<Object> backingList = new ArrayList<>();

    public static JavaOnlyArray from(List<Object> list) {
        JavaOnlyArray result = new JavaOnlyArray();
        result.backingList.addAll(list);
        return result;
    }

    @Override
    public int size() {
        return backingList.size();
    }

    @Override
    public boolean isNull(int index) {
        return backingList.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) backingList.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) backingList.get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return ((Number) backingList.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) backingList.get(index);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableArray getArray(int index) {
        Object value = backingList.get(index);
        // Raw lists and maps are wrapped here, where React Native only casts.
        if (value instanceof List) {
            return from((List<Object>) value);
        }
        return (ReadableArray) value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableMap getMap(int index) {
        Object value = backingList.get(index);
        if (value instanceof Map) {
            return JavaOnlyMap.from((Map<String, Object>) value);
        }
        return (ReadableMap) value;
    }

    @Override
    public ReadableType getType(int index) {
        return JavaOnlyMap.typeOf(backingList.get(index));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(backingList);
    }
}
