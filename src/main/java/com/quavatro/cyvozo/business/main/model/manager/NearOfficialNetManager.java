/*
 * Builds the near-rooms request. The location sent depends on the roam choice stored by
 * RoamCityHelper and on the recently selected roam city cached locally. Entry page, longitude and
 * latitude are always set from the argument and from GeoLocation.
 */
package com.quavatro.cyvozo.business.main.model.manager;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.business.main.entity.NearOfficialResponseModel;
import com.quavatro.cyvozo.business.main.roam.helper.RoamCityHelper;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class NearOfficialNetManager {

    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "LIVE_NEAR_ROOMS", useDefaultParams = true)
    private static class NearOfficialParam extends ParamEntity {
        int channel_id;
        int entry_page;
        String latitude;
        String location;
        String longitude;
        String tab_key;

        private NearOfficialParam() {
            // Every request goes out with channel_id 5; the other fields start at their defaults
            // and are filled in by requestNearOfficialRooms.
            this.channel_id = 5;
        }
    }

    public static Observable<ObjectResponse<NearOfficialResponseModel>> requestNearOfficialRooms(int where) {
        ObjectResponse<NearOfficialResponseModel> rspInkeDefault = new ObjectResponse<NearOfficialResponseModel>(
                NearOfficialResponseModel.class);
        NearOfficialParam param = new NearOfficialParam();
        int locationChoice = RoamCityHelper.loadLocationChoice();
        // Choices 0 and 1 send the GeoLocation country; any other choice reads the cached city.
        if (locationChoice == 0 || locationChoice == 1) {
            param.location = GeoLocation.getInstance().country;
        } else {
            // cached value has the form "<tab_key>_<city>"
            String location = LocalCacheFactory.createString("roam_recent_select_city_key", (String) null).get();
            // An empty cache, or a value that does not split into exactly two parts (for example a
            // city name that itself contains "_"), falls back to the country as choices 0 and 1
            // do.
            if (TextUtils.isEmpty(location) || location.split("_").length != 2) {
                param.location = GeoLocation.getInstance().country;
            } else {
                // With a cached "a_b", tab_key becomes "a" and location becomes ",,b".
                param.location = "";
                String[] locationArray = location.split("_");
                if (locationArray.length > 0) {
                    param.tab_key = locationArray[0];
                }
                if (locationArray.length > 1) {
                    param.location = "," + "," + locationArray[1];
                }
            }
        }
        param.entry_page = where;
        param.longitude = GeoLocation.getInstance().longitude;
        param.latitude = GeoLocation.getInstance().latitude;
        // Sent as a GET with no callback, so the caller gets results only through the returned
        // Observable.
        return HttpRequester.getInstance(ResourceUtils.getContext()).requestGet(param, rspInkeDefault, null, (byte) 0);
    }
}
