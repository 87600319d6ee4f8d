/*
 * A blank test that treats null, empty, whitespace-only and the text "null" in any case as blank.
 */
package com.quavatro.cyvozo.common.audio;

@Deprecated
public class StringUtils {
	/**
	 * 判断此字符串是否为空。
	 */
	public static boolean isBlank(String string) {

		return (string == null || string.length() == 0
				|| "".equals(string.trim()) || "null".equalsIgnoreCase(string));
	}

}
