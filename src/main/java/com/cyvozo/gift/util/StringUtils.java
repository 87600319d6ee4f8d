/*
 * Holds one blank check that also counts whitespace-only text and the word null, in any case, as
 * empty.
 */
package com.cyvozo.gift.util;

@Deprecated
public class StringUtils {
    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String str) {
        return ((str == null) || (str.length() == 0) || "".equals(str.trim()) || "null".equalsIgnoreCase(str));
    }
}
