/*
 * Static entry points for a user's bill-board card, delegated to UserInfoCtrl, and for liver level
 * info, built from an annotated param class.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.entity.BillBoardCardModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class ChoreUserNetManager {

    public static Observable<ObjectResponse<BillBoardCardModel>> getWealthRank(int id) {
        // The identity map passes each response through unchanged.
        return UserInfoCtrl.getBillBoardCard(id).map(rsp -> rsp);
    }

    public static Observable<ObjectResponse<LiverLevelModel>> getLiverLevel(int liver_uid) {
        // Same request with no callback.
        return getLiverLevel(liver_uid, null);
    }

    public static Observable<ObjectResponse<LiverLevelModel>> getLiverLevel(int liver_uid, HttpCallback<ObjectResponse<LiverLevelModel>> callback) {
        LiverLevelParam param = new LiverLevelParam();
        param.liver_uid = liver_uid;
        ObjectResponse<LiverLevelModel> rsp = new ObjectResponse<>(LiverLevelModel.class);
        return HttpRequester.request(param, rsp, callback, (byte) 0);
    }

    /**
     * The annotation maps this class to the LIVER_GROWTH_INFOS url key and the default URL
     * builder; liver_uid is the request's own parameter.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "LIVER_GROWTH_INFOS", builder = InkeDefaultURLBuilder.class)
    private static class LiverLevelParam extends ParamEntity {
        public int liver_uid;
    }
}
