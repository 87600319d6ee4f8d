/*
 * Treats null, empty and whitespace-only strings, and the text "null" in any letter case, as
 * blank.
 */
package com.cyvozo.gift.util;

@Deprecated
public class StringUtil {
    public static boolean isBlank(String str) {
        return (str == null)
                || (str.length() == 0)
                || (str.trim().equals(""))
                || (str.equalsIgnoreCase("null"));
    }
}
