/*
 * Builds request parameter objects for user, room, theme and live-city searches. Each is handed,
 * with an empty response typed by the result class, to HttpRequester.request, and the resulting
 * Observable is returned. The methods are package-private, so SearchManager in the same package is
 * their caller; the user and room methods also accept an optional HttpCallback. Paging values are
 * sent as text, and theme searches add the current GeoLocation coordinates.
 */
package com.quavatro.cyvozo.business.user.search.model.manager;

import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.user.entity.SearchRoomResultModel;
import com.quavatro.cyvozo.business.user.entity.SearchUserResultModel;
import com.quavatro.cyvozo.business.user.search.model.req.ReqLiveCitySearchParam;
import com.quavatro.cyvozo.business.user.search.model.req.ReqRoomSearchParam;
import com.quavatro.cyvozo.business.user.search.model.req.ReqThemeSearchParam;
import com.quavatro.cyvozo.business.user.search.model.req.ReqUserSearchParam;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class SearchRequests {
    private static final String TAG = SearchRequests.class.getSimpleName();

    static Observable<ObjectResponse<SearchUserResultModel>> requestUserSearch(String keyword, int start, int count, HttpCallback<ObjectResponse<SearchUserResultModel>> callback) {
        ReqUserSearchParam param = new ReqUserSearchParam();
        param.keyword = keyword;
        // Count and start are stored as decimal strings. For example, start 20 and count 10 become
        // "20" and "10".
        param.count = Integer.toString(count);
        param.start = Integer.toString(start);
        // The response is built from the result class, which ties the returned Observable to
        // SearchUserResultModel. SearchManager always passes a null callback.
        ObjectResponse<SearchUserResultModel> rspInkeDefault = new ObjectResponse<>(SearchUserResultModel.class);
        return HttpRequester.request(param, rspInkeDefault, callback, (byte) 0);
    }

    static Observable<ObjectResponse<SearchRoomResultModel>> requestRoomSearch(String keyword, int start, int count, HttpCallback<ObjectResponse<SearchRoomResultModel>> callback) {
        ReqRoomSearchParam param = new ReqRoomSearchParam();
        param.keyword = keyword;
        param.count = Integer.toString(count);
        param.start = Integer.toString(start);
        ObjectResponse<SearchRoomResultModel> rspInkeDefault = new ObjectResponse<>(SearchRoomResultModel.class);
        return HttpRequester.request(param, rspInkeDefault, callback, (byte) 0);
    }

    static Observable<ObjectResponse<HomePageResultModel>> requestThemeSearch(String keyword, String sex) {
        ReqThemeSearchParam param = new ReqThemeSearchParam();
        param.keyword = keyword;
        // The coordinates are read from the GeoLocation singleton when the request is built, so
        // the request carries whatever values it holds at that moment.
        param.latitude = GeoLocation.getInstance().latitude;
        param.longitude = GeoLocation.getInstance().longitude;
        // This is the gender string from getHomePageByGender, or null for keyword-only theme
        // searches.
        param.interest = sex;
        param.crv = 1.0f;
        ObjectResponse<HomePageResultModel> rsp = new ObjectResponse<>(HomePageResultModel.class);
        return HttpRequester.request(param, rsp, null, (byte) 0);
    }

    /**
     * The live-city search sends only the keyword, with no paging, location or interest, and with
     * no callback.
     */
    static Observable<ObjectResponse<HomePageResultModel>> requestLiveCitySearch(String keyword) {
        ReqLiveCitySearchParam param = new ReqLiveCitySearchParam();
        param.keyword = keyword;
        ObjectResponse<HomePageResultModel> rsp = new ObjectResponse<>(HomePageResultModel.class);
        return HttpRequester.request(param, rsp, null, (byte) 0);
    }
}
