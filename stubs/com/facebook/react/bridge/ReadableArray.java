package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. An array from JavaScript.
 */
public interface ReadableArray {

    int size();

    boolean isNull(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);

    ReadableType getType(int index);

    ArrayList<Object> toArrayList();
}
