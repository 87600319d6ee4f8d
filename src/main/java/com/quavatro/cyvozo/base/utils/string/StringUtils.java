package com.quavatro.cyvozo.base.utils.string;

/**
 * The string checks of base.utils.text.StringUtils, and number parsing with a fallback.
 */
public final class StringUtils extends com.quavatro.cyvozo.base.utils.text.StringUtils {

	private StringUtils() {
	}

	/**
	 * The text as a decimal int (surrounding spaces allowed), or defaultValue when it is not one.
	 */
	public static int parseInt(String text, int defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
