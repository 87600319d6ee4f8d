package com.quavatro.cyvozo.base.utils;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Static access to the app context, read from AppContexts (filled by ResourceUtils.init).
 */
public final class Res {

	private Res() {
	}

	@NonNull
	public static Context getAppContext() {
		return AppContexts.getAppContext();
	}
}
