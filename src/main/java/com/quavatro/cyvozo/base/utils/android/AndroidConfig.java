package com.quavatro.cyvozo.base.utils.android;

import android.os.Build;

/**
 * What the running Android version offers; see AndroidFeatures.
 */
public final class AndroidConfig {
	private static final int SDK = Build.VERSION.SDK_INT;

	private AndroidConfig() {
	}

	/** Android 3.0: AsyncTask.executeOnExecutor and other executors. */
	public static final boolean aboveHoneycomb = SDK >= Build.VERSION_CODES.HONEYCOMB;
	public static final boolean supportsExecutor = aboveHoneycomb;
	public static final boolean useRxIo = aboveHoneycomb;

	/** Android 4.0: View.SYSTEM_UI_FLAG_HIDE_NAVIGATION. */
	public static final boolean hideNavigationSupported = SDK >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	/** Android 5.0: notification small icons are drawn white. */
	public static final boolean NEEDS_ICON_COMPAT = SDK >= Build.VERSION_CODES.LOLLIPOP;
}
