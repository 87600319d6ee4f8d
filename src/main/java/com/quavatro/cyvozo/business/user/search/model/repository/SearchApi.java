/*
 * Builds the keyword search requests for users and rooms and hands them to HttpRequests.send,
 * returning its Observable of the typed BeanResponse. start and count are sent as decimal strings,
 * so start 20 and count 10 become "20" and "10".
 */
package com.quavatro.cyvozo.business.user.search.model.repository;

import com.quavatro.cyvozo.business.user.entity.SearchRoomResultModel;
import com.quavatro.cyvozo.business.user.entity.SearchUserResultModel;
import com.quavatro.cyvozo.business.user.search.model.req.ReqRoomSearchParam;
import com.quavatro.cyvozo.business.user.search.model.req.ReqUserSearchParam;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.network.http.ResponseCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

class SearchApi {
    private static final String TAG = SearchApi.class.getSimpleName();

    static Observable<BeanResponse<SearchUserResultModel>> requestUsers(String tag, int start, int count, ResponseCallback<BeanResponse<SearchUserResultModel>> callback) {
        ReqUserSearchParam param = new ReqUserSearchParam();
        param.keyword = tag;
        param.count = Integer.toString(count);
        param.start = Integer.toString(start);
        // The BeanResponse is created with the result model's class, so the body is parsed into
        // SearchUserResultModel. The callback may be null, which is what SearchRepository passes.
        BeanResponse<SearchUserResultModel> rspInkeDefault = new BeanResponse<SearchUserResultModel>(SearchUserResultModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
    }

    static Observable<BeanResponse<SearchRoomResultModel>> requestRooms(String tag, int start, int count, ResponseCallback<BeanResponse<SearchRoomResultModel>> callback) {
        ReqRoomSearchParam param = new ReqRoomSearchParam();
        param.keyword = tag;
        param.count = Integer.toString(count);
        param.start = Integer.toString(start);
        BeanResponse<SearchRoomResultModel> rspInkeDefault = new BeanResponse<SearchRoomResultModel>(SearchRoomResultModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
    }
}
