package com.quavatro.cyvozo.base.utils.android;

import android.os.Build;

/**
 * What the running Android version offers, read once from Build.VERSION.SDK_INT. Several names
 * stand for the same level, as callers use them.
 */
public final class AndroidFeatures {
	private static final int SDK = Build.VERSION.SDK_INT;

	private AndroidFeatures() {
	}

	/** Android 3.0: View layer types, AsyncTask.executeOnExecutor. */
	public static final boolean isHoneycombOrLater = SDK >= Build.VERSION_CODES.HONEYCOMB;
	public static final boolean supportsLayerType = isHoneycombOrLater;
	public static final boolean useRxExecutors = isHoneycombOrLater;

	/** Android 4.2: an app may no longer read the APN table. */
	public static final boolean apnQueryRestricted = SDK >= Build.VERSION_CODES.JELLY_BEAN_MR1;

	/** Android 4.4: AppOpsManager checks. */
	public static final boolean NEED_OP_CHECK = SDK >= Build.VERSION_CODES.KITKAT;

	/** Android 5.0: screen capture (MediaProjection) and white notification icons. */
	public static final boolean SCREEN_RECORD_SUPPORTED = SDK >= Build.VERSION_CODES.LOLLIPOP;
	public static final boolean SUPPORTS_SCREEN_RECORD = SCREEN_RECORD_SUPPORTED;
	public static final boolean recordScreenSupported = SCREEN_RECORD_SUPPORTED;
	public static final boolean recordEnabled = SCREEN_RECORD_SUPPORTED;
	public static final boolean RECORD_ENABLED = SCREEN_RECORD_SUPPORTED;
	public static final boolean extendedFeaturesEnabled = SCREEN_RECORD_SUPPORTED;
	public static final boolean FEATURE_ENABLED = SCREEN_RECORD_SUPPORTED;
	public static final boolean compatIconEnabled = SDK >= Build.VERSION_CODES.LOLLIPOP;

	/** Android 6.0: permissions asked at run time. */
	public static final boolean isMarshmallowOrLater = SDK >= Build.VERSION_CODES.M;
	public static final boolean supportsRuntimePermission = isMarshmallowOrLater;
	public static final boolean needsPermissionCheck = isMarshmallowOrLater;
	public static final boolean PERMISSION_CHECK_ENABLED = isMarshmallowOrLater;
}
