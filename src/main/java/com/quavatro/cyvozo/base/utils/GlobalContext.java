/*
 * Reads the app context and resource strings through AppContexts on each call; getAppContext and
 * getContext return the same context.
 */
package com.quavatro.cyvozo.base.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * Static access to the app context, read from AppContexts (filled by ResourceUtils.init).
 */
public final class GlobalContext {

	private GlobalContext() {
	}

	@NonNull
	public static Context getAppContext() {
		return AppContexts.getAppContext();
	}

	@NonNull
	public static Context getContext() {
		return AppContexts.getAppContext();
	}

	public static String getString(@StringRes int resId) {
		return AppContexts.getString(resId);
	}

	/**
	 * The resource string used as a format pattern, filled with formatArgs.
	 */
	public static String getString(@StringRes int resId, Object... formatArgs) {
		return AppContexts.getString(resId, formatArgs);
	}
}
