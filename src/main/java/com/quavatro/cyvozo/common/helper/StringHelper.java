package com.quavatro.cyvozo.common.helper;

/**
 * Checks on texts, under the name some callers import.
 */
public class StringHelper extends com.quavatro.cyvozo.common.text.TextUtil {
}
