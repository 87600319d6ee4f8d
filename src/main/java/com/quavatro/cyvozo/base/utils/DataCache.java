package com.quavatro.cyvozo.base.utils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects handed from one screen to the next in memory, by key, where an intent extra would be
 * too large or the object is not parcelable. A value stays until another put replaces it.
 */
public final class DataCache {
	private static final Object NULL = new Object();
	private static final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

	private DataCache() {
	}

	public static void put(String key, Object value) {
		if (key == null) {
			return;
		}
		values.put(key, value == null ? NULL : value);
	}

	/**
	 * The value under key, or defaultValue when there is none (or the key is null).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key, T defaultValue) {
		if (key == null) {
			return defaultValue;
		}
		Object value = values.get(key);
		if (value == null) {
			return defaultValue;
		}
		return value == NULL ? null : (T) value;
	}

	/**
	 * The list under key, or defaultValue when there is none or the value is no list.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> parseList(String key, List<T> defaultValue) {
		Object value = get(key, null);
		return value instanceof List ? (List<T>) value : defaultValue;
	}
}
