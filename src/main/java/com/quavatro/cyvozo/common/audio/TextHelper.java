package com.quavatro.cyvozo.common.audio;

/**
 * Checks on texts, under the name some callers import.
 */
public class TextHelper extends com.quavatro.cyvozo.common.text.TextUtil {
}
