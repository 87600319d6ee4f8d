package com.quavatro.cyvozo.base.utils.text;

/**
 * The string checks of StringUtils, under the name part of the callers import.
 */
public final class StringChecker extends StringUtils {

	private StringChecker() {
	}
}
