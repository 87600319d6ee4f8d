/*
 * Static request helpers for the room plugin list, a plugin's voting status and its voting
 * results. Each fills a parameter object whose ApiEndpoint urlKey picks the endpoint. It pairs
 * that object with an ObjectResponse typed by the model class, passes the caller's HttpCallback,
 * and returns the GET observable. The first two helpers go through HttpRequester; the results
 * helper calls NetworkClient directly.
 */
package com.quavatro.cyvozo.business.room.model;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.roomhavefun.model.VotingModel;
import com.quavatro.cyvozo.business.room.roomhavefun.model.VotingStatusModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.NetworkClient;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class RoomPluginCtrl {

    public static Observable<ObjectResponse<RoomPluginModel>> getRoomPlugins(
            final HttpCallback<ObjectResponse<RoomPluginModel>> handler, final String liveType) {

        RequestPluginModelParam param = new RequestPluginModelParam();
        // live_type is sent as given; this method adds no check for null or empty values.
        param.live_type = liveType;
        ObjectResponse<RoomPluginModel> rsp =
                new ObjectResponse<RoomPluginModel>(RoomPluginModel.class);
        return HttpRequester.get(param, rsp, handler, (byte) 0);
    }

    public static Observable<ObjectResponse<VotingStatusModel>> getVotingStatus(
            String liveId, HttpCallback<ObjectResponse<VotingStatusModel>> handler) {
        RequestVotingStatusParam param = new RequestVotingStatusParam();
        param.liveid = liveId;
        ObjectResponse<VotingStatusModel> rsp =
                new ObjectResponse<VotingStatusModel>(VotingStatusModel.class);
        return HttpRequester.get(param, rsp, handler, (byte) 0);
    }


    /**
     * @param liveId  直播id
     * @param live_uid 主播id
     * @param plugin_id 插件ID
     */
    public static Observable<ObjectResponse<VotingModel>> getVotingResults(String liveId, String live_uid, int plugin_id,
            HttpCallback<ObjectResponse<VotingModel>> handler) {
        RequestVotingResultsParam param = new RequestVotingResultsParam();
        param.liveid = liveId;
        param.live_uid = live_uid;
        param.plugin_id = plugin_id;
        ObjectResponse<VotingModel> vote = new ObjectResponse<VotingModel>(VotingModel.class);
        // Bypasses HttpRequester and calls requestGet on the NetworkClient obtained with the
        // application context, using the same four-argument shape.
        return NetworkClient.getInstance(ResourceUtils.getAppContext()).requestGet(param, vote, handler, (byte) 0);
    }

    /**
     * 获取直播间插件列表
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "ROOM_PLUGIN_GET", urlBuilder = InkeDefaultURLBuilder.class) static class RequestPluginModelParam
            extends ParamEntity {
        public String live_type;
    }

    /**
     * 获取插件的投票状态
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "VOTING_STATUS", urlBuilder = InkeDefaultURLBuilder.class) static class RequestVotingStatusParam
            extends ParamEntity {
        public String liveid;
    }

    /**
     * 获取投票结果
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "VOTING_HINT", urlBuilder = InkeDefaultURLBuilder.class) static class RequestVotingResultsParam
            extends ParamEntity {
        /**
         * These three public fields match getVotingResults' parameters one for one and receive the
         * caller's values unchanged.
         */
        public String liveid;
        public String live_uid;
        public int plugin_id;
    }
}
