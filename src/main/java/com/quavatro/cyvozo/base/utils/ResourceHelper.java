/*
 * Resource strings, plain or filled with format arguments, read through AppContexts on each call;
 * the class holds no state.
 */
package com.quavatro.cyvozo.base.utils;

import android.support.annotation.StringRes;

/**
 * Strings of the app's resources, read through AppContexts.
 */
public final class ResourceHelper {

	private ResourceHelper() {
	}

	public static String getString(@StringRes int resId) {
		return AppContexts.getString(resId);
	}

	public static String getString(@StringRes int resId, Object... formatArgs) {
		return AppContexts.getString(resId, formatArgs);
	}
}
