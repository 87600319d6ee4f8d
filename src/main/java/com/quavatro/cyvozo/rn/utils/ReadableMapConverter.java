/*
 * Converts a React Native ReadableMap into plain Java maps and lists. It walks the keys, branches
 * on each value's ReadableType and recurses through fillMap and fillList for nested maps and
 * arrays. Numbers pass through toNumber, so whole values come back as Integer and others as
 * Double.
 */
package com.quavatro.cyvozo.rn.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReadableMapConverter {
    /**
     * The LinkedHashMap keeps the bridge iterator's key order at the top level, but nested maps
     * built in fillMap are HashMaps, so their key order is not kept.
     */
    public static Map<String, Object> toMap(ReadableMap rawMap) {
        LinkedHashMap<String, Object> res = new LinkedHashMap<>();
        fillMap(rawMap, res);
        return res;
    }

    /**
     * Writes into the caller's map in place, so an entry already there under the same key is
     * overwritten.
     */
    public static void fillMap(ReadableMap params, Map<String, Object> output) {
        ReadableMapKeySetIterator iterator = params.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = params.getType(key);
            switch (type) {
                case Null:
                    output.put(key, "null");
                    break;
                case Boolean:
                    output.put(key, params.getBoolean(key));
                    break;
                case Number:
                    output.put(key, toNumber(params.getDouble(key)));
                    break;
                case String:
                    output.put(key, params.getString(key));
                    break;
                case Array:
                    ReadableArray rawArray = params.getArray(key);
                    ArrayList<Object> outArray = new ArrayList<>(rawArray.size());
                    fillList(rawArray, outArray);
                    output.put(key, outArray);
                    break;
                case Map:
                    ReadableMap rawMap = params.getMap(key);
                    HashMap<String, Object> outMap = new HashMap<>();
                    fillMap(rawMap, outMap);
                    output.put(key, outMap);
                    break;
            }
        }
    }

    /**
     * Appends to the end of outArray in input order. Only Boolean, Number, String, Array and Map
     * elements have a case here, so only those add an entry.
     */
    public static void fillList(ReadableArray rawArray, List<Object> outArray) {
        int size = rawArray.size();
        for (int index = 0; index < size; index++) {
            ReadableType type = rawArray.getType(index);

            switch (type) {
                case Boolean:
                    outArray.add(rawArray.getBoolean(index));
                    break;
                case Number:
                    outArray.add(toNumber(rawArray.getDouble(index)));
                    break;
                case String:
                    outArray.add(rawArray.getString(index));
                    break;
                case Array:
                    ReadableArray _rawArray = rawArray.getArray(index);
                    ArrayList<Object> _outArray = new ArrayList<>();
                    fillList(_rawArray, _outArray);
                    outArray.add(_outArray);
                    break;
                case Map:
                    ReadableMap rawMap = rawArray.getMap(index);
                    HashMap<String, Object> _hashMap = new HashMap<>();
                    fillMap(rawMap, _hashMap);
                    outArray.add(_hashMap);
                    break;
            }
        }
    }

    /**
     * The int is widened to double for the comparison. Example: 3.0 gives intValue 3, which equals
     * 3.0, so Integer 3 is returned; 2.5 gives 2, which is not 2.5, so the Double 2.5 comes back
     * unchanged.
     */
    private static Number toNumber(Double number) {
        boolean isInt = number.intValue() == number.doubleValue();
        if (isInt) {
            return Integer.valueOf(number.intValue());
        } else {
            return number;
        }
    }

}
