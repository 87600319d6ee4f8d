/*
 * Null-safe emptiness tests, where several names forward to isEmpty. The constructor is protected
 * so other classes can extend this one to expose the same statics.
 */
package com.quavatro.cyvozo.base.utils.text;

/**
 * Null-safe checks on strings.
 */
public class StringUtils {

	protected StringUtils() {
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence text) {
		return !isEmpty(text);
	}

	public static boolean isNullOrEmpty(CharSequence text) {
		return isEmpty(text);
	}

	public static boolean isEmptyString(CharSequence text) {
		return isEmpty(text);
	}

	/**
	 * Empty or only white space.
	 */
	public static boolean isBlank(CharSequence text) {
		// null counts as blank. " \t" is also blank, though isEmpty calls it non-empty.
		if (text == null) {
			return true;
		}
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
