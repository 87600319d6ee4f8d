package com.quavatro.cyvozo.mechanism.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.quavatro.cyvozo.base.utils.storage.LocalCacheFactory;

/**
 * 定位工具类
 */
public class LocationUtils {
	public static void startLocation(AMapLocationClient locationClient) {
	}

	public static void stopLocation(AMapLocationClient locationClient) {
	}

	public static void destroyLocation(AMapLocationClient locationClient) {
	}

	public static void setInterval(AMapLocationClient locationClient, long time) {
	}

	static void handleLocation(AMapLocation amapLocation, boolean clear, boolean postEvent) {
	}

	public static String getLocationCity() {
		// Defaults to true when the preference was never set, so the city is shared unless the
		// user turns it off.
		boolean isLocationCity = LocalCacheFactory.getBoolean("privacy.distance.settings",true).get();
		return isLocationCity ? GeoLocation.getInstance().city : "";
	}

}
