/*
 * Builds the two network requests the follow feature needs: one page of a user's followings, and
 * the live status of a set of users. Each request is a ParamEntity subclass. Its public fields
 * form the parameters, and its RequestConfig annotation names the endpoint. HttpRequests.send
 * turns it into an Observable of a typed BeanResponse.
 */
package com.quavatro.cyvozo.business.user.follow.model.manager;

import com.quavatro.cyvozo.business.room.entity.live.LiveIdModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.ResponseCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.List;

import rx.Observable;

public class FollowNetManager {

    public static Observable<BeanResponse<UserFollowingOrFanListModel>> fetchFollowings(int uid, int start, ResponseCallback<BeanResponse<UserFollowingOrFanListModel>> listener) {
        ReqFollowParam param = new ReqFollowParam();
        param.id = uid;
        param.start = start;
        // Fixed page size of 50; FollowRepository's paging maths, start = page * 50, depends on
        // this value.
        param.count = 50;
        BeanResponse<UserFollowingOrFanListModel> response = new BeanResponse<>(UserFollowingOrFanListModel.class);
        return HttpRequests.send(param, response, listener, (byte) 0);
    }

    public static Observable<BeanResponse<LiveIdModel>> fetchLiveStats(List<UserFollowingOrFanModel> models) {
        Observable observable;
        if (models != null && models.size() >= 1) {
            StringBuilder sb = new StringBuilder();
            int size = models.size();
            // Joins the user ids with commas and no trailing comma, so ids 3, 7 and 9 become
            // "3,7,9".
            for (int i = 0; i < size - 1; i++) {
                sb.append(models.get(i).user.id + ",");
            }
            sb.append(models.get(size - 1).user.id);
            LiveStatParam param = new LiveStatParam();
            param.uids = sb.toString();
            BeanResponse<LiveIdModel> response = new BeanResponse<>(LiveIdModel.class);
            observable = HttpRequests.send(param, response, null, (byte) 0);
        } else {
            // With no models no request is sent; an empty response is emitted instead, so the
            // caller's chain still receives one item.
            observable = Observable.just(new BeanResponse<>(LiveIdModel.class));
        }
        return observable;
    }

    @URLBuilder.RequestConfig(name = "USER_RELATION_FOLLOWINGS", builder = InkeDefaultURLBuilder.class, cacheable = true)
    static class ReqFollowParam extends ParamEntity {
        public int count;
        public int id;
        public int start;
    }

    @URLBuilder.RequestConfig(name = "USER_LIVING", builder = InkeDefaultURLBuilder.class)
    static class LiveStatParam extends ParamEntity {
        public String uids;
        public float apiv = 2.0f;
    }
}
