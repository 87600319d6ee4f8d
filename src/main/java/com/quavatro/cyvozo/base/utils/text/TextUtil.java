package com.quavatro.cyvozo.base.utils.text;

/**
 * The string checks of StringUtils, under the name part of the callers import.
 */
public final class TextUtil extends StringUtils {

	private TextUtil() {
	}
}
