/*
 * Hands out the application context, the application, its resources and a few values derived from
 * them, each read through AppContexts on every call; nothing is cached here. Several methods are
 * the same call under two names, such as getAppContext and getContext, getString and
 * getFormattedString, or isDebug and isDebuggable.
 */
package com.quavatro.cyvozo.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * Static access to the app context, read from AppContexts (filled by ResourceUtils.init).
 */
public final class AppContextUtils {

	private AppContextUtils() {
	}

	@NonNull
	public static Context getAppContext() {
		return AppContexts.getAppContext();
	}

	@NonNull
	public static Context getContext() {
		return AppContexts.getAppContext();
	}

	public static Application getApplication() {
		return AppContexts.getApplication();
	}

	public static Resources getResources() {
		return AppContexts.getResources();
	}

	public static String getString(@StringRes int resId) {
		return AppContexts.getString(resId);
	}

	public static String getString(@StringRes int resId, Object... formatArgs) {
		// The resource string used as a format pattern, filled with formatArgs.
		return AppContexts.getString(resId, formatArgs);
	}

	public static String getFormattedString(@StringRes int resId, Object... formatArgs) {
		return AppContexts.getString(resId, formatArgs);
	}

	public static ContentResolver getContentResolver() {
		return AppContexts.getAppContext().getContentResolver();
	}

	public static ScreenSize getDisplayInfo() {
		// A new ScreenSize each call, from the current metrics, so a value the caller keeps does
		// not follow a later rotation.
		return ScreenSize.of(AppContexts.getDisplayMetrics());
	}

	public static ApplicationInfo getApplicationInfo() {
		return AppContexts.getApplicationInfo();
	}

	public static boolean isDebug() {
		return AppContexts.isDebuggable();
	}

	public static boolean isDebuggable() {
		return AppContexts.isDebuggable();
	}

	public static String getPackageName() {
		return AppContexts.getPackageName();
	}

	public static ActivityManager getActivityManager() {
		return AppContexts.getActivityManager();
	}
}
