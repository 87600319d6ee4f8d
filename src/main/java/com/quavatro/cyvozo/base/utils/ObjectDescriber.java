/*
 * Formats an object as its simple class name followed by its SafeJsonUtils JSON in braces, or as
 * the text null for null.
 */
package com.quavatro.cyvozo.base.utils;

import com.quavatro.cyvozo.json.SafeJsonUtils;

public class ObjectDescriber {

	public static String describe(Object obj) {
		if (obj == null) {
			return "null";
		} else {
			Class<?> clazz = obj.getClass();
			String json = SafeJsonUtils.toJson(obj);
			String className = clazz.getSimpleName();
			return className + "{" + json + "}";
		}
	}
}
