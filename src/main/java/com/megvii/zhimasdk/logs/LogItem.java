package com.megvii.zhimasdk.logs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One log of a {@link LogGroup}: its fields, in the order they were put.
 */
public class LogItem {
    private final Map<String, Object> contents = new LinkedHashMap<String, Object>();

    public void put(String key, Object value) {
        contents.put(key, value);
    }

    public Map<String, Object> toMap() {
        return new LinkedHashMap<String, Object>(contents);
    }
}
