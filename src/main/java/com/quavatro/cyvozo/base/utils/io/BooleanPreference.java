package com.quavatro.cyvozo.base.utils.io;

/**
 * The closing helpers of IoUtils, under the name part of the callers import.
 */
public final class BooleanPreference extends IoUtils {

	private BooleanPreference() {
	}
}
