package com.quavatro.cyvozo.base.utils;

import java.util.Arrays;

/**
 * Null-safe equality and hashing of objects, as java.util.Objects has them.
 */
public class ObjectUtils {

	protected ObjectUtils() {
	}

	public static boolean equal(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	public static boolean equals(Object a, Object b) {
		return equal(a, b);
	}

	public static boolean isEqual(Object a, Object b) {
		return equal(a, b);
	}

	/**
	 * 0 for null, else the object's own hash code.
	 */
	public static int hashCode(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	/**
	 * A hash code made of all the values, in order.
	 */
	public static int hash(Object... values) {
		return Arrays.hashCode(values);
	}

	public static <T> T requireNonNull(T value) {
		if (value == null) {
			throw new NullPointerException();
		}
		return value;
	}
}
