/*
 * Declares the nearby-feed request. It takes the position as latitude and longitude strings, a
 * start and limit for paging, and a callback, and returns an Observable of the parsed page.
 */
package com.quavatro.cyvozo.business.shortvideo.nearby.model;

import com.quavatro.cyvozo.business.shortvideo.nearby.entity.ShortVideoNearbyEntity;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public interface ShortVideoNearbyModel {
    Observable<ObjectResponse<ShortVideoNearbyEntity>> requestNearby(String latitude, String longitude, int start, int limit, HttpCallback<ObjectResponse<ShortVideoNearbyEntity>> callback);
}
