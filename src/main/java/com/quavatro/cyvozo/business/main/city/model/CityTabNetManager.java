/*
 * Builds two city-tab HTTP requests: a POST that sends a chosen city and tab key, and a GET with
 * no parameters for the hall city-area list. Each request is a ParamEntity subclass whose
 * annotation gives the URL key and builder, and it is handed to HttpRequester together with a
 * typed ObjectResponse.
 */
package com.quavatro.cyvozo.business.main.city.model;

import com.quavatro.cyvozo.business.main.model.HallAreaResultModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InKeJsonDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class CityTabNetManager {
    /**
     * Uses the JSON URL builder, unlike the GET request below, which uses the default builder.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "TAB_UPDATE_USER_CITY", builder = InKeJsonDefaultURLBuilder.class)
    private static class ReqUserChangeCityParam extends ParamEntity {
        String city = "";
        String tab_key = "";
    }

    /**
     * Returns the Observable from HttpRequester.post, so callers may pass a callback, observe the
     * result, or both. Null arguments are stored as given and replace the empty-string defaults.
     */
    public static Observable<ObjectResponse<BaseModel>> changeUserCity(String city, String tabKey, HttpCallback<ObjectResponse<BaseModel>> callback) {
        ReqUserChangeCityParam param = new ReqUserChangeCityParam();
        param.city = city;
        param.tab_key = tabKey;
        return HttpRequester.post(param, new ObjectResponse<>(BaseModel.class), callback, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "TAB_CITY_LIST", builder = InkeDefaultURLBuilder.class)
    private static class ReqHallCityAreaParam extends ParamEntity {
    }

    /**
     * GET with no parameters.
     */
    public static Observable<ObjectResponse<HallAreaResultModel>> requestHallCityArea(HttpCallback<ObjectResponse<HallAreaResultModel>> callback) {
        ReqHallCityAreaParam param = new ReqHallCityAreaParam();
        return HttpRequester.get(param, new ObjectResponse<>(HallAreaResultModel.class), callback, (byte) 0);
    }
}
