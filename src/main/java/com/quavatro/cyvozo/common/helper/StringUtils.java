/*
 * Treats null, empty, whitespace-only and the text "null" in any case as blank.
 */
package com.quavatro.cyvozo.common.helper;

@Deprecated
public class StringUtils {

    public static boolean isBlank(String s) {
        return null == s || 0 == s.length() || "".equals(s.trim()) || "null".equalsIgnoreCase(s);
    }
}
