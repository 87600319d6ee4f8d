package com.quavatro.cyvozo.base.utils.android;

import android.content.Context;
import android.provider.Settings;

/**
 * App version, process name and the device's Android id.
 */
public final class AndroidUtils {

	private AndroidUtils() {
	}

	public static String getVersionName(Context context) {
		return DeviceUtils.getVersionName(context);
	}

	public static String getProcessName(Context context) {
		return Processes.readProcessName(context);
	}

	/**
	 * Settings.Secure.ANDROID_ID, or "" when there is none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
