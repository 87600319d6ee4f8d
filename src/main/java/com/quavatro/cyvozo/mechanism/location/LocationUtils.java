/*
 * Thin static helpers drive an AMapLocationClient (start, stop, destroy, set interval) and turn
 * its results into GeoLocation state. handleLocation is reached through LocationChangeListener: a
 * successful fix overwrites the GeoLocation singleton and posts the coordinates to the server, and
 * an optional LocationEvent lets other code react via EventBus. getLocationCity gates the city
 * behind a cached privacy flag before it is sent out.
 */
package com.quavatro.cyvozo.mechanism.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

/**
 * 定位工具类
 */
public class LocationUtils {
	public static void startLocation(AMapLocationClient locationClient) {
		locationClient.startLocation();
	}

	public static void stopLocation(AMapLocationClient locationClient) {
		locationClient.stopLocation();
	}

	public static void destroyLocation(AMapLocationClient locationClient) {
		locationClient.onDestroy();
	}

	public static void setInterval(AMapLocationClient locationClient, long time) {
		// A new option object is built each time, so settings other than the interval are at their
		// defaults, not carried over from the client.
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setInterval(time);
		locationClient.setLocationOption(option);
	}

	/**
	 * A fix is stored in GeoLocation and sent to the server; a failure clears GeoLocation when
	 * clear is set. postEvent posts a LocationEvent either way.
	 */
	static void handleLocation(AMapLocation amapLocation, boolean clear, boolean postEvent) {
		// A null result does nothing at all, not even posting the event.
		if (amapLocation == null) {
			return;
		}
		// Error code 0 is AMap's success code; the fields are written before the request because
		// gpsLocateUpdate2 reads them from the singleton.
		if (amapLocation.getErrorCode() == 0) {
			GeoLocation location = GeoLocation.getInstance();
			location.latitude = String.valueOf(amapLocation.getLatitude());
			location.longitude = String.valueOf(amapLocation.getLongitude());
			// Null strings become "" so getCity, marked @NonNull, and the request never see null.
			location.city = amapLocation.getCity() == null ? "" : amapLocation.getCity();
			location.province = amapLocation.getProvince() == null ? "" : amapLocation.getProvince();
			location.country = amapLocation.getCountry() == null ? "" : amapLocation.getCountry();
			location.cityCode = amapLocation.getCityCode() == null ? "" : amapLocation.getCityCode();
			location.adCode = amapLocation.getAdCode() == null ? "" : amapLocation.getAdCode();
			GeoLocation.gpsLocateUpdate2(new HttpCallback<ObjectResponse<BaseModel>>() {
				@Override
				public void onSuccess(ObjectResponse<BaseModel> response) {
				}

				@Override
				public void onFail(int code, String msg) {
				}
			}).subscribe(new DefaultSubscriber<ObjectResponse<BaseModel>>("LocationUtils handleLocation>>> gpsLocateUpdate()"));
		} else if (clear) {
			GeoLocation.getInstance().reset();
		}
		// Posted after success and failure alike, once GeoLocation has been updated or reset.
		if (postEvent) {
			EventBus.getDefault().post(new LocationEvent());
		}
	}

	public static String getLocationCity() {
		// The flag defaults to true when unset; when it is false the city is withheld and "" is
		// returned, e.g. updateUserInfo then sends an empty city.
		boolean isLocationCity = LocalCacheFactory.getBoolean("privacy.distance.settings",true).get();
		return isLocationCity ? GeoLocation.getInstance().city : "";
	}

	public static void locateNow(AMapLocationClient locationClient) {
		startLocation(locationClient);
	}

	/**
	 * The interval is set before starting so the client runs with it from the first request.
	 */
	public static void locateWithInterval(AMapLocationClient locationClient, long time) {
		setInterval(locationClient, time);
		startLocation(locationClient);
	}
}
