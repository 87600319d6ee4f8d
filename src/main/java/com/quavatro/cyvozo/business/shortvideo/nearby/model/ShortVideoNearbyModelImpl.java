/*
 * Implements the nearby request by copying the four arguments into an annotated param object. It
 * hands that object to HttpRequester, together with an ObjectResponse that parses into
 * ShortVideoNearbyEntity and the caller's callback, and returns the Observable it gets back.
 */
package com.quavatro.cyvozo.business.shortvideo.nearby.model;

import com.quavatro.cyvozo.business.shortvideo.nearby.entity.ShortVideoNearbyEntity;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class ShortVideoNearbyModelImpl implements ShortVideoNearbyModel {

    /**
     * The annotation names the FEEDS_TAB_NEARBY URL key and InkeDefaultURLBuilder for building the
     * address; the fields carry the values for one request.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "FEEDS_TAB_NEARBY", urlBuilder = InkeDefaultURLBuilder.class)
    private static class ShortVideoNearbyParam extends ParamEntity {
        String latitude;
        int limit;
        String longitude;
        int start;
    }

    @Override
    public Observable<ObjectResponse<ShortVideoNearbyEntity>> requestNearby(String latitude, String longitude, int start, int limit, HttpCallback<ObjectResponse<ShortVideoNearbyEntity>> callback) {
        ShortVideoNearbyParam param = new ShortVideoNearbyParam();
        param.latitude = latitude;
        param.longitude = longitude;
        param.start = start;
        param.limit = limit;
        return HttpRequester.request(param, new ObjectResponse<>(ShortVideoNearbyEntity.class), callback, (byte) 0);
    }
}
