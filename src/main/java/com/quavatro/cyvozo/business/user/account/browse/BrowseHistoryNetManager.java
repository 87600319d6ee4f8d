/*
 * Builds and sends two HTTP requests through HttpRequester: a live status lookup for a string of
 * user ids, parsed into BrowseSatusList, and a user info lookup parsed into UserResultModel. Each
 * request uses a small ParamEntity subclass whose ApiEndpoint annotation sets the url key, the
 * cacheable flag and the URL builder.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class BrowseHistoryNetManager {
    /**
     * Passes live_uids through unchanged as a single string; splitting or joining the ids is left
     * to the caller.
     */
    static Observable<ObjectResponse<BrowseSatusList>> fetchBrowseStatus(String live_uids) {

        RequestStateParam param = new RequestStateParam(live_uids);
        ObjectResponse<BrowseSatusList> rspInkeDefault = new ObjectResponse<>(BrowseSatusList.class);

        // The response object is created with the model class, so the reply is parsed into that
        // type.
        return HttpRequester.request(param, rspInkeDefault, null, (byte) 0);
    }

    static Observable<ObjectResponse<UserResultModel>> fetchUserInfo(int uid) {
        ReqUserInfoParam param = new ReqUserInfoParam();
        param.id = uid;
        ObjectResponse<UserResultModel> rspInkeDefault = new ObjectResponse<>(UserResultModel.class);

        return HttpRequester.request(param, rspInkeDefault, null, (byte) 0);
    }

    /**
     * Marked cacheable=true, unlike the status request, and always sets with_album to true.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "USER_INFO", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class ReqUserInfoParam extends ParamEntity {
        int id;
        boolean with_album = true;
    }

    /**
     * Marked cacheable=false, so each live status lookup goes out with this flag off.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "LIVING_WITH_CONTRIBUTION", cacheable = false, builder = InkeDefaultURLBuilder.class)
    private static class RequestStateParam extends ParamEntity {
        String live_uids;

        RequestStateParam(String live_uids) {
            this.live_uids = live_uids;
        }

    }

}
