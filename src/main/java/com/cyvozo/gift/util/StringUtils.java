package com.cyvozo.gift.util;

@Deprecated
public class StringUtils {
    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String paramString) {
        // The literal "null" in any letter case, and whitespace-only strings, count as empty.
        return ((paramString == null) || (paramString.length() == 0) || "".equals(paramString.trim()) || "null".equalsIgnoreCase(paramString));
    }
}
