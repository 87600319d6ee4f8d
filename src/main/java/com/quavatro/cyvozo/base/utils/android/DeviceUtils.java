/*
 * Reads the app's own PackageInfo through PackageManager and turns a missing package or a missing
 * field into "" or 0, so callers such as AndroidUtils never get null.
 */
package com.quavatro.cyvozo.base.utils.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version, read from its package info; "" and 0 when it can't be read.
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * Flags 0 asks for the basic info only; a NameNotFoundException becomes null, which both
	 * getters treat as unreadable.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}
}
