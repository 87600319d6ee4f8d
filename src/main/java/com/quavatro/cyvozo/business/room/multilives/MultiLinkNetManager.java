/*
 * Stateless wrappers for link-mic HTTP calls. Each static method fills a private ParamEntity
 * subclass whose ApiEndpoint annotation names the URL key, then passes it with a typed
 * ObjectResponse and the caller's callback to HttpRequester.get or post and returns the resulting
 * Observable. getMultiRoomRank, enterMultiRoomRtc and getFollowRelations use POST, and the others
 * use GET. Only getFollowRelations reads anything beyond its arguments: the current uid from
 * UserManager.
 */
package com.quavatro.cyvozo.business.room.multilives;

import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankListModel;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiFollowRelationResult;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyListEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkIncomeRatioModel;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiInResult;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiRankInRequestItem;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiRankResult;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import rx.Observable;

public class MultiLinkNetManager {


    /**
     * Sends the same item type as enterMultiRoomRtc, but under the "ranks" key to
     * ROOM_PLAY_RTC_RANK, and parses the reply as a RoomMultiRankResult.
     */
    public static Observable<ObjectResponse<RoomMultiRankResult>> getMultiRoomRank(List<RoomMultiRankInRequestItem> itemList,
                                                                                   HttpCallback<ObjectResponse<RoomMultiRankResult>> callback) {

        ReqRoomRankParam reqRoomsParam = new ReqRoomRankParam();
        reqRoomsParam.ranks = itemList;

        return HttpRequester.post(reqRoomsParam, new ObjectResponse<RoomMultiRankResult>(RoomMultiRankResult.class), callback, (byte) 0);
    }


    /**
     * Sends the items under "rtc_in" to ROOM_PLAY_RTC_IN and parses the reply as a
     * RoomMultiInResult; seq is left at its default 0.
     */
    public static Observable<ObjectResponse<RoomMultiInResult>> enterMultiRoomRtc(List<RoomMultiRankInRequestItem> itemList,
                                                                                  HttpCallback<ObjectResponse<RoomMultiInResult>> callback) {

        ReqRoomInParam reqRoomsParam = new ReqRoomInParam();
        reqRoomsParam.rtc_in = itemList;

        return HttpRequester.post(reqRoomsParam, new ObjectResponse<RoomMultiInResult>(RoomMultiInResult.class), callback, (byte) 0);
    }


    /**
     * Asks LIVE_LINK_LIST for the apply list of one live, sending the live id under the "id" key.
     */
    public static Observable<ObjectResponse<MultiLinkApplyListEntity>> getLinkApplyList(String liveID,
                                                                                        HttpCallback<ObjectResponse<MultiLinkApplyListEntity>> callback) {
        GetLinkListReq param = new GetLinkListReq();
        param.id = liveID;

        return HttpRequester.get(param, new ObjectResponse<>(MultiLinkApplyListEntity.class), callback, (byte) 0);
    }


    /**
     * The arguments map to fields with other names: audienceUid goes out as "uid" and anchorUid as
     * "need_rank". Here the callback comes first, unlike the three methods above.
     */
    public static Observable<ObjectResponse<MakeFriendAudiosScoreEvent>> getVideoScoreList(HttpCallback<ObjectResponse<MakeFriendAudiosScoreEvent>> callback,
                                                                                           String liveId, int audienceUid, int anchorUid) {

        VideoScoreListRequestParam requestBroadcastersParam = new VideoScoreListRequestParam();
        requestBroadcastersParam.liveid = liveId;
        requestBroadcastersParam.uid = audienceUid;
        requestBroadcastersParam.need_rank = anchorUid;
        ObjectResponse<MakeFriendAudiosScoreEvent> rspInkeDefault = new ObjectResponse<>(MakeFriendAudiosScoreEvent.class);
        return HttpRequester.get(requestBroadcastersParam, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * Sends liveId, liver_uid, uid, start and count to FRIEND_RANK_LIST exactly as given; no
     * bounds are checked, so negative or zero values reach the server unchanged.
     */
    public static Observable<ObjectResponse<MakeFriendRankListModel>> getRankList(final HttpCallback<ObjectResponse<MakeFriendRankListModel>> callback, String liveId, int liver_uid, int uid, int start, int count) {
        RankListRequestParam requestBroadcastersParam = new RankListRequestParam();
        requestBroadcastersParam.liveid = liveId;
        requestBroadcastersParam.liver_uid = liver_uid;
        requestBroadcastersParam.uid = uid;
        requestBroadcastersParam.start = start;
        requestBroadcastersParam.count = count;
        ObjectResponse<MakeFriendRankListModel> rspInkeDefault = new ObjectResponse<>(MakeFriendRankListModel.class);
        return HttpRequester.get(requestBroadcastersParam, rspInkeDefault, callback, (byte) 0);
    }


    /**
     * 查询关注关系
     */
    public static Observable<ObjectResponse<MultiFollowRelationResult>> getFollowRelations(HttpCallback<ObjectResponse<MultiFollowRelationResult>> callback, String uids) {
        // ids is a single String, so the caller must already have combined several uids into it;
        // the querying uid is always the signed-in user's.
        FollowRelationRequestParam requestParam = new FollowRelationRequestParam();
        requestParam.ids = uids;
        requestParam.uid = UserManager.getInstance().getUid();
        ObjectResponse<MultiFollowRelationResult> rspInkeDefault = new ObjectResponse<>(MultiFollowRelationResult.class);
        return HttpRequester.post(requestParam, rspInkeDefault, callback, (byte) 0);

    }


    /**
     * 获取连麦信息 --- 音频正在连麦双方拉取分成比率
     */
    public static Observable<ObjectResponse<MultiLinkIncomeRatioModel>> getMultiIncomeRatio(HttpCallback<ObjectResponse<MultiLinkIncomeRatioModel>> callback, int friendUid) {
        // friendUid is sent under the "creator" key to FRIEND_DIVIDE; the reply is parsed as a
        // MultiLinkIncomeRatioModel.
        ReqMultiIncomeRatioParam reqIncomeRatioParam = new ReqMultiIncomeRatioParam();
        reqIncomeRatioParam.creator = friendUid;
        return HttpRequester.get(reqIncomeRatioParam, new ObjectResponse<>(MultiLinkIncomeRatioModel.class), callback, (byte) 0);
    }


    /**
     * 拉取分成比率的网路请求模型
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "FRIEND_DIVIDE", urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqMultiIncomeRatioParam extends ParamEntity {
        /**
         * Filled only from getMultiIncomeRatio's friendUid.
         */
        int creator;
    }

    /**
     * 查询关注关系的网路请求模型
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "USER_RELATION_RELATIONS", urlBuilder = InkeDefaultURLBuilder.class)
    private static class FollowRelationRequestParam extends ParamEntity {
        /**
         * Always set from UserManager by getFollowRelations, never by its caller.
         */
        public int uid;
        public String ids;

    }


    /**
     * getVideoScoreList网路请求模型
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "FRIEND_SCORE_LIST", urlBuilder = InkeDefaultURLBuilder.class)
    private static class VideoScoreListRequestParam extends ParamEntity {
        /**
         * Filled by getVideoScoreList: liveid from liveId, uid from audienceUid, need_rank from
         * anchorUid.
         */
        String liveid;
        int uid;
        int need_rank;
    }

    /**
     * 查询积分排行
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "FRIEND_RANK_LIST", urlBuilder = InkeDefaultURLBuilder.class)
    private static class RankListRequestParam extends ParamEntity {
        /**
         * Each field is copied unchanged from the getRankList argument of the same name.
         */
        String liveid;
        int liver_uid;
        int uid;
        int start;
        int count;
    }

    /**
     * getLinkApplyList网路请求模型
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "LIVE_LINK_LIST", urlBuilder = InkeDefaultURLBuilder.class)
    private static class GetLinkListReq extends ParamEntity {
        /**
         * Carries the live id under the key "id", not "liveid" as the other requests use.
         */
        String id;
    }

    /**
     * enterMultiRoomRtc网络请求模型
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "ROOM_PLAY_RTC_IN", urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqRoomInParam extends ParamEntity {
        /**
         * Assigned the caller's list directly; a null list is not replaced here.
         */
        public List<RoomMultiRankInRequestItem> rtc_in;

        /**
         * Starts at 0, and no method in this class changes it.
         */
        public int seq = 0;
    }


    /**
     * getMultiRoomRank网络请求模型
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "ROOM_PLAY_RTC_RANK", urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqRoomRankParam extends ParamEntity {
        /**
         * Holds the caller's item list for getMultiRoomRank; it has the same shape as rtc_in in
         * ReqRoomInParam under a different key.
         */
        public List<RoomMultiRankInRequestItem> ranks;

        /**
         * Like ReqRoomInParam.seq, it stays 0 because nothing here assigns it.
         */
        public int seq = 0;

    }



}
