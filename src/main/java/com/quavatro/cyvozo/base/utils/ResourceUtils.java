/*
 * Stores the app context into AppContexts in init, then serves the context, resources, strings,
 * display metrics, screen size and a few system services from it. Many names are other spellings
 * of the same call, such as the several ScreenSize getters. Everything is static except the two
 * screen-size methods, which need the single instance from getInstance.
 */
package com.quavatro.cyvozo.base.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;

/**
 * Static access to the app context and its resources. init runs once, when the application
 * attaches; it fills AppContexts, which all the other context helpers read.
 */
public final class ResourceUtils {
	private static final ResourceUtils INSTANCE = new ResourceUtils();

	private ResourceUtils() {
	}

	/**
	 * Must run before any getter here, or in the other context helpers that read AppContexts. The
	 * application is the context itself, or else its application context; with a null context only
	 * setAppContext is called, with null.
	 */
	public static void init(Context context) {
		AppContexts.setAppContext(context);
		if (context instanceof Application) {
			AppContexts.setApplication((Application) context);
		} else if (context != null && context.getApplicationContext() instanceof Application) {
			AppContexts.setApplication((Application) context.getApplicationContext());
		}
	}

	public static ResourceUtils getInstance() {
		return INSTANCE;
	}

	@NonNull
	public static Context getAppContext() {
		return AppContexts.getAppContext();
	}

	@NonNull
	public static Context getContext() {
		return AppContexts.getAppContext();
	}

	@NonNull
	public static Context appContext() {
		return AppContexts.getAppContext();
	}

	@NonNull
	public static Context getApplicationContext() {
		return AppContexts.getAppContext();
	}

	public static Application getApplication() {
		return AppContexts.getApplication();
	}

	public static Resources getResources() {
		return AppContexts.getResources();
	}

	/**
	 * Unlike ResUtils, this asks Resources directly rather than AppContexts.getString; an unknown
	 * id throws Resources.NotFoundException.
	 */
	public static String getString(@StringRes int resId) {
		return getResources().getString(resId);
	}

	public static String getString(@StringRes int resId, Object... formatArgs) {
		return getResources().getString(resId, formatArgs);
	}

	public static String getFormattedString(@StringRes int resId, Object... formatArgs) {
		return getResources().getString(resId, formatArgs);
	}

	public static String formatString(@StringRes int resId, Object... formatArgs) {
		return getResources().getString(resId, formatArgs);
	}

	public static String format(@StringRes int resId, Object... formatArgs) {
		return getResources().getString(resId, formatArgs);
	}

	public static DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	public static DisplayMetrics displayMetrics() {
		return getDisplayMetrics();
	}

	/**
	 * Built fresh from the current metrics on every call.
	 */
	public static ScreenSize getScreenSize() {
		return ScreenSize.of(getDisplayMetrics());
	}

	public static ScreenSize getScreenInfo() {
		return getScreenSize();
	}

	public static ScreenSize getDisplayInfo() {
		return getScreenSize();
	}

	public static ScreenSize getScreen() {
		return getScreenSize();
	}

	public static ScreenSize getDisplaySize() {
		return getScreenSize();
	}

	public static ScreenSize getDeviceInfo() {
		return getScreenSize();
	}

	public static boolean isDebug() {
		return AppContexts.isDebuggable();
	}

	public static PackageManager getPackageManager() {
		return AppContexts.getPackageManager();
	}

	public static String getPackageName() {
		return AppContexts.getPackageName();
	}

	public static NotificationManager getNotificationManager() {
		return AppContexts.getNotificationManager();
	}

	/**
	 * Instance methods, reached through getInstance(), that read the metrics on each call.
	 */
	public int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	/**
	 * The android.resource:// address of a resource of the app (package/type/name), for image
	 * loaders that take addresses.
	 */
	public static String getResourceUri(int resourceID) {
		Resources r = getResources();
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + r.getResourcePackageName(resourceID) + '/'
				+ r.getResourceTypeName(resourceID) + '/' + r.getResourceEntryName(resourceID);
	}
}
