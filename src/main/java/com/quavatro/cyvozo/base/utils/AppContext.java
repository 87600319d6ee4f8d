package com.quavatro.cyvozo.base.utils;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Static access to the app context, read from AppContexts (filled by ResourceUtils.init).
 */
public final class AppContext {

	private AppContext() {
	}

	@NonNull
	public static Context get() {
		return AppContexts.getAppContext();
	}
}
