/*
 * Answers questions about the active network by asking ConnectivityManager again on each call,
 * with nothing cached, so the answer follows the device as it changes. A failure to get the
 * manager or its info counts as no network, so each method gives false or NONE instead of
 * throwing.
 */
package com.quavatro.cyvozo.base.utils.android;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quavatro.cyvozo.base.utils.AppContexts;

/**
 * The state of the device's active network, read from ConnectivityManager at each call.
 */
public final class Networks {

	public enum NetworkType {
		NONE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G, MOBILE, ETHERNET, OTHER
	}

	private Networks() {
	}

	/**
	 * A SecurityException, thrown when the app lacks the network-state permission, is a
	 * RuntimeException, so it also ends here as null.
	 */
	private static NetworkInfo activeNetwork() {
		try {
			ConnectivityManager manager = AppContexts.getConnectivityManager();
			return manager == null ? null : manager.getActiveNetworkInfo();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * True when the active network is connected and can carry data.
	 */
	public static boolean isConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/**
	 * True when there is an active network that is available (it may still be connecting).
	 */
	public static boolean isAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isAvailable();
	}

	public static boolean isRoaming() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isRoaming();
	}

	public static NetworkType getNetworkType() {
		NetworkInfo info = activeNetwork();
		// A network that is still connecting counts as NONE here, even though isAvailable may give
		// true for it.
		if (info == null || !info.isConnected()) {
			return NetworkType.NONE;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NetworkType.WIFI;
			case ConnectivityManager.TYPE_ETHERNET:
				return NetworkType.ETHERNET;
			case ConnectivityManager.TYPE_MOBILE:
				// Mobile networks are split by radio subtype; for example NETWORK_TYPE_LTE gives
				// MOBILE_4G and NETWORK_TYPE_EDGE gives MOBILE_2G.
				return mobileType(info.getSubtype());
			default:
				return NetworkType.OTHER;
		}
	}

	private static NetworkType mobileType(int subtype) {
		switch (subtype) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NetworkType.MOBILE_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NetworkType.MOBILE_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NetworkType.MOBILE_4G;
			case TelephonyManager.NETWORK_TYPE_NR:
				return NetworkType.MOBILE_5G;
			// Subtypes not listed above, such as NETWORK_TYPE_UNKNOWN, fall back to plain MOBILE.
			default:
				return NetworkType.MOBILE;
		}
	}
}
