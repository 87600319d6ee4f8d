/*
 * Forwards every AMap location callback to LocationUtils.handleLocation with two flags fixed at
 * construction: clear decides whether a failed fix resets GeoLocation, and postEvent whether a
 * LocationEvent is posted.
 */
package com.quavatro.cyvozo.mechanism.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

public class LocationChangeListener implements AMapLocationListener {
	private boolean clear = false;
	private boolean postEvent = false;


	public LocationChangeListener(boolean clear, boolean postEvent) {
		this.clear = clear;
		this.postEvent = postEvent;
	}


	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		LocationUtils.handleLocation(aMapLocation, clear, postEvent);
	}
}
