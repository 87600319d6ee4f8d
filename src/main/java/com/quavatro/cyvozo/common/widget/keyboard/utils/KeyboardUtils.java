package com.quavatro.cyvozo.common.widget.keyboard.utils;

/**
 * Showing and hiding the soft keyboard, under the name some callers import.
 */
public class KeyboardUtils extends com.quavatro.cyvozo.common.helper.KeyboardUtils {
}
