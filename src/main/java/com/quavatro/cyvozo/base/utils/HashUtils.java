package com.quavatro.cyvozo.base.utils;

/**
 * The helpers of ObjectUtils, under the name that part of the callers import.
 */
public final class HashUtils extends ObjectUtils {

	private HashUtils() {
	}
}
