/*
 * Holds the app's single shared record of the last known place and pushes it to the server.
 * Location callbacks in LocationUtils write the public fields directly and then call
 * gpsLocateUpdate2, which copies longitude, latitude, city and province into a GPS_LOCATE_UPDATE
 * request. reset puts the fields back to their defaults and sends both that request and a
 * user-info update carrying the city. The fields are plain public strings with no locking, so
 * readers see whatever the last writer set.
 */
package com.quavatro.cyvozo.mechanism.location;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class GeoLocation {
	/**
	 * volatile makes the double-checked locking in getInstance hand other threads a fully
	 * constructed object.
	 */
	private volatile static GeoLocation instance = null;
	public String city = "";
	public String province = "";
	/**
	 * "200" is the starting value for both coordinates and is what reset writes back;
	 * gpsLocateUpdate2 sends it unchanged while no fix has been stored.
	 */
	public String latitude = "200";
	public String longitude = "200";
	public String cityCode = "";
	public String adCode = "";
	public String country = "";

	private String address = "";

	private GeoLocation() {
	}

	@Override
	public String toString() {
		return "GeoLocation{" + "city='" + city + "', province='" + province + "', latitude='" + latitude + "', longitude='" + longitude + "', cityCode='" + cityCode + "', adCode='" + adCode + "', country='" + country + '\'' + '}';
	}

	public static GeoLocation getInstance() {
		if (instance == null) {
			synchronized (GeoLocation.class) {
				// The second null check inside the lock stops two threads that both saw null from
				// each building an instance.
				if (instance == null) {
					instance = new GeoLocation();
				}
			}
		}
		return instance;
	}

	public void reset() {
		// The constructor is private and only getInstance calls it, so loc is this same object.
		GeoLocation loc = GeoLocation.getInstance();
		loc.city = "";
		loc.cityCode = "";
		loc.adCode = "";
		loc.province = "";
		loc.country = "";
		loc.longitude = 200 + "";
		loc.latitude = 200 + "";
		// Runs after the fields are cleared, so the server receives the default coordinates with
		// an empty city and province.
		updateServerLocation();
	}

	private void updateServerLocation() {
		gpsLocateUpdate2(new HttpCallback<ObjectResponse<BaseModel>>() {
			@Override
			public void onSuccess(ObjectResponse<BaseModel> response) {
				handleResponse(response);
			}

			public void handleResponse(ObjectResponse<BaseModel> response) {
			}

			@Override
			public void onFail(int code, String msg) {
			}
		}).subscribe(new DefaultSubscriber<ObjectResponse<BaseModel>>("GeoLocation updateServerLocationData>>> gpsLocateUpdate()"));

		// Only the seventh argument is set: the city from LocationUtils.getLocationCity, which is
		// "" here because reset has just cleared it. Both callbacks are empty, so success or
		// failure of either request changes nothing locally.
		ServiceCenter.get(UserService.class).updateUserInfo(new HttpCallback<BeanResponse<BaseModel>>() {
			@Override
			public void onSuccess(BeanResponse<BaseModel> response) {
				handleResponse(response);
			}

			public void handleResponse(BeanResponse<BaseModel> response) {
			}

			@Override
			public void onFail(int code, String msg) {
			}
		}, null, null, null, null, null, LocationUtils.getLocationCity(), null, null).subscribe(new DefaultSubscriber<BeanResponse<BaseModel>>("GeoLocation updateServerLocationData>>> updateUserInfo()"));
	}

	/**
	 * Reads the singleton at call time, so callers must write the fields first, as handleLocation
	 * does. Both shown callers subscribe at once with a DefaultSubscriber labelled with their own
	 * name.
	 */
	public static Observable<ObjectResponse<BaseModel>> gpsLocateUpdate2(HttpCallback<ObjectResponse<BaseModel>> callback) {
		GpsLocateUpdateReq req = new GpsLocateUpdateReq();
		req.longitude = GeoLocation.getInstance().longitude;
		req.latitude = GeoLocation.getInstance().latitude;
		req.city = getInstance().city;
		req.province = getInstance().province;

		ObjectResponse<BaseModel> rspInkeDefault = new ObjectResponse<BaseModel>(BaseModel.class);
		return HttpRequester.request(req, rspInkeDefault, callback, (byte) 0);
	}

	public String getAddress() {
		return address;
	}

	@NonNull
	public String getCity() {
		return city;
	}

	/**
	 * The annotation picks the endpoint key and the URL builder that HttpRequester uses for this
	 * request.
	 */
	@RequestAnnotations.ApiEndpoint(key = "GPS_LOCATE_UPDATE", urlBuilder = InkeDefaultURLBuilder.class)
	private static class GpsLocateUpdateReq  extends ParamEntity {
		String longitude;
		String latitude;
		String city;
		String province;
	}

	/**
	 * Same as reset, so it also fires both server updates.
	 */
	public void clear() {
		reset();
	}
}
