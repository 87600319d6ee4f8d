/*
 * Null-tolerant text checks: a null text counts as both empty and blank, so callers need no null
 * test first.
 */
package com.quavatro.cyvozo.common.text;

/**
 * Checks on texts.
 */
public class TextUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** Empty, or only white space. */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        // Also reached for a zero-length text, so "" is blank.
        return true;
    }
}
