/*
 * Reports whether a string is null, empty, or only characters that trim() strips.
 */
package com.quavatro.cyvozo.network.utils;

import java.util.Random;

public class StringUtils {

	private static final Random random = new Random(System.currentTimeMillis());
	
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
