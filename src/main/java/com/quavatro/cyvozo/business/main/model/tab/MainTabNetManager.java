package com.quavatro.cyvozo.business.main.model.tab;

import com.quavatro.cyvozo.business.main.entity.MainTabModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class MainTabNetManager {

    /**
     * tab栏目的获取。
     */
    public static Observable<ObjectResponse<MainTabModel>> fetchMainTab(
            ReqMainTabParam param, HttpCallback<ObjectResponse<MainTabModel>> callback) {
        // A null param is replaced by a fresh one, so callers may pass null; is_new and interest
        // then go out as 0.
        if (param == null) {
            param = new ReqMainTabParam();
        }

        // The three location fields are always overwritten from GeoLocation, even if the caller
        // already set them.
        param.latitude = GeoLocation.getInstance().latitude;
        param.location = GeoLocation.getInstance().country;
        param.longitude = GeoLocation.getInstance().longitude;


        ObjectResponse<MainTabModel> rspObj = new ObjectResponse<MainTabModel>(MainTabModel.class);
        return HttpRequester.request(param, rspObj, callback, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(name = "LIVE_NAVIGATION", urlBuilder = InkeDefaultURLBuilder.class)
    public static class ReqMainTabParam extends ParamEntity {
        String latitude;
        String location;
        String longitude;
        /**
         * Stays 0 unless the caller sets it; MainTabManager sets 1 for a newly added login.
         */
        int is_new;
        int interest;
    }
}
