/*
 * Two static forwarders to LocationUtils: requestOnce calls startLocation, and requestPeriodically
 * calls locateWithInterval.
 */
package com.quavatro.cyvozo.mechanism.location;

import com.amap.api.location.AMapLocationClient;

/**
 * LocationUtils' requests under the names the create-room screen uses.
 */
public final class LocationClientHelper {
    private LocationClientHelper() {
    }

    public static void requestOnce(AMapLocationClient locationClient) {
        LocationUtils.startLocation(locationClient);
    }

    /**
     * intervalMillis goes through as given, so any bounds on it are for LocationUtils to enforce.
     */
    public static void requestPeriodically(AMapLocationClient locationClient, long intervalMillis) {
        LocationUtils.locateWithInterval(locationClient, intervalMillis);
    }
}
