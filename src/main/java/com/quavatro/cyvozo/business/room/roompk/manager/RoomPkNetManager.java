/*
 * Sends the live room's PK, medal-rank and follow-relation requests. Each static method fills a
 * small ParamEntity whose ApiEndpoint annotation picks the URL builder and urlKey. It then passes
 * that entity to HttpRequester.get or post with an ObjectResponse typed to the expected model, and
 * returns the Observable. Only getPkRankingList forwards a callback; every other method passes
 * null, so its result arrives only through the Observable. needSession is set on every endpoint
 * except PK_ROUND_RANK_LIST and the three USER_RELATION ones.
 */
package com.quavatro.cyvozo.business.room.roompk.manager;

import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.room.roompk.entity.FaceAnimEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetDocEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKInfoEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKPrizePoolInfo;
import com.quavatro.cyvozo.business.room.roompk.entity.PKRankingEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.UserRelationEntity;
import com.quavatro.cyvozo.business.room.roompk.util.FaceAnimParams;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 直播房间-PK-网络请求管理类
 */
public class RoomPkNetManager {

    // 获取PK段位信息和排行列表
    public static Observable<ObjectResponse<PKRankingListModel>> getPkRankingList(HttpCallback<ObjectResponse<PKRankingListModel>> callback, int liver_uid, int start, int count) {
        // Builds the same request as getPkRankingListNoCallback; the only difference is that
        // callback is handed to HttpRequester as well.
        GetPKRankingListReq req = new GetPKRankingListReq();
        req.count = count;
        req.liver_uid = liver_uid;
        req.start = start;

        return HttpRequester.get(req, new ObjectResponse<>(PKRankingListModel.class), callback, (byte) 0);
    }


    /**
     * 获取PK段位信息和排行列表
     *
     * @param liver_uid 主播用户ID
     * @param start     起始排名
     * @param count     展示数量
     */
    public static Observable<ObjectResponse<PKRankingListModel>> getPkRankingListNoCallback(int liver_uid, int start, int count) {

        GetPKRankingListReq req = new GetPKRankingListReq();
        req.count = count;
        req.liver_uid = liver_uid;
        req.start = start;

        // With a null callback, the caller must subscribe to the returned Observable to get the
        // list.
        return HttpRequester.get(req, new ObjectResponse<>(PKRankingListModel.class), null, (byte) 0);
    }

    // 上报PK中断
    public static Observable<ObjectResponse<BaseModel>> breakPk(String liveid, String pkid) {
        PKBreakParam param = new PKBreakParam();
        param.liveid = liveid;
        param.pkid = pkid;
        // Sent as POST with both ids as given; the response carries only the BaseModel fields.
        return HttpRequester.post(param, new ObjectResponse<>(BaseModel.class), null, (byte) 0);
    }

    // 获取与该用户的关注关系
    public static Observable<ObjectResponse<UserRelationEntity>> getUserRelations(int uid) {
        ReqUserRelationsParam param = new ReqUserRelationsParam();
        // The int uid widens to ReqUserRelationsParam's long id, so every int value fits.
        param.id = uid;
        return HttpRequester.get(param, new ObjectResponse<>(UserRelationEntity.class), null, (byte) 0);
    }

    // 关注用户
    public static Observable<ObjectResponse<BaseModel>> followUser(int uid) {
        FollowReqParam param = new FollowReqParam();
        param.id = uid;
        // Follow and unfollow send the same single id by POST and differ only in the urlKey of
        // their param classes.
        return HttpRequester.post(param, new ObjectResponse<>(BaseModel.class), null, (byte) 0);
    }

    // 取消关注用户
    public static Observable<ObjectResponse<BaseModel>> unfollowUser(int uid) {
        UnFollowReqParam param = new UnFollowReqParam();
        param.id = uid;
        return HttpRequester.post(param, new ObjectResponse<>(BaseModel.class), null, (byte) 0);
    }

    // 获取PK信息
    public static Observable<ObjectResponse<PKInfoEntity>> getPkInfo(String liveid, int liver_uid) {
        PKInfoParam param = new PKInfoParam();
        param.liveid = liveid;
        param.liver_uid = liver_uid;
        return HttpRequester.get(param, new ObjectResponse<>(PKInfoEntity.class), null, (byte) 0);
    }

    // 获取PK奖励分配详情
    public static Observable<ObjectResponse<PKPrizePoolInfo>> getPkPrizePool(int uid, int liver_uid) {
        PKPrizePoolParam param = new PKPrizePoolParam();
        // The caller supplies both uid and liver_uid here, unlike setPkPrizePool and replyPkBet,
        // which fill uid from UserManager.
        param.liver_uid = liver_uid;
        param.uid = uid;

        return HttpRequester.get(param, new ObjectResponse<>(PKPrizePoolInfo.class), null, (byte) 0);
    }

    // 设置PK奖励分配比例
    public static Observable<ObjectResponse<BaseModel>> setPkPrizePool(Integer ratio,String liveid) {
        // Although this sets a value, it is sent by GET, as replyPkBet is. The ratio is a boxed
        // Integer passed through unchanged.
        PKSetPrizePoolParam param = new PKSetPrizePoolParam();
        param.liveid = liveid;
        param.ratio = ratio;
        param.uid = UserManager.getInstance().getUid();
        return HttpRequester.get(param, new ObjectResponse<>(BaseModel.class), null, (byte) 0);
    }

    // 确认PK分配比例
    public static Observable<ObjectResponse<BaseModel>> replyPkBet(String ratio, String ans,String liveid) {
        // ratio and ans are forwarded as strings without parsing, and uid is always the current
        // user from UserManager.
        PKBetReplyParam param = new PKBetReplyParam();
        param.ratio = ratio;
        param.ans = ans;
        param.liveid = liveid;
        param.uid = UserManager.getInstance().getUid();
        return HttpRequester.get(param, new ObjectResponse<>(BaseModel.class), null, (byte) 0);
    }

    // 获取PK分配比例介绍文档
    public static Observable<ObjectResponse<PKBetDocEntity>> getPkBetDoc(int liver_uid, int uid) {
        // Arguments arrive as liver_uid then uid, the reverse of getPkPrizePool's order.
        PKIntroduceParam param = new PKIntroduceParam();
        param.uid = uid;
        param.liver_uid = liver_uid;
        return HttpRequester.get(param, new ObjectResponse<>(PKBetDocEntity.class), null, (byte) 0);
    }

    // 获取PK立绘
    public static Observable<ObjectResponse<FaceAnimEntity>> getFaceAnim(LiveModel mLiveModel, int uid) {
        FaceAnimParam param = new FaceAnimParam();
        param.uid = uid;
        // Reads mLiveModel.id and mLiveModel.creator.id, so a null model or null creator throws
        // before any request is built.
        param.liveid = mLiveModel.id;
        param.liver_uid = mLiveModel.creator.id;
        return HttpRequester.get(param, new ObjectResponse<>(FaceAnimEntity.class), null, (byte) 0);
    }

    // 设置PK立绘
    public static Observable<ObjectResponse<BaseModel>> postFaceAnim(FaceAnimParams animParams) {
        FaceAnimPost param = new FaceAnimPost();
        // Only resource_id is taken from getAnimData, which must not be null. The remaining four
        // fields come straight from animParams getters.
        param.resource_id = animParams.getAnimData().resource_id;
        param.uid = animParams.getUid();
        param.liveid = animParams.getLiveId();
        param.liver_uid = animParams.getLiverId();
        param.opponent_id = animParams.getOpponentId();
        return HttpRequester.post(param, new ObjectResponse<>(BaseModel.class), null, (byte) 0);
    }

    /**
     * 获取多个主播的段位信息
     *
     * @param live_uids 主播用户ID
     */
    public static Observable<ObjectResponse<PKRankingEntity>> getRankDanInfoList(String live_uids) {

        // live_uids is sent as one string holding the ids; this method neither splits nor checks
        // it.
        GetRankDanInfoListReq param = new GetRankDanInfoListReq();
        param.live_uids = live_uids;

        return HttpRequester.get(param, new ObjectResponse<>(PKRankingEntity.class), null, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeURLBuilder.class, urlKey = "LIVE_PLAY_PK_RANK_INFO", needSession = true)
    private static class GetRankDanInfoListReq extends ParamEntity {
        public String live_uids;
    }

    /**
     * Unlike the other param classes, this one is public, and its fields have package access. The
     * start default of 0 is overwritten by both callers.
     */
    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "PK_ROUND_RANK_LIST")
    public static class GetPKRankingListReq extends ParamEntity {
        int liver_uid;
        int start = 0;
        int count;
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeURLBuilder.class, urlKey = "PK_MVP_RESOUREC_SET", needSession = true)
    private static class FaceAnimPost extends ParamEntity {
        public int resource_id;
        public int uid;
        public String liveid;
        public int liver_uid;
        public int opponent_id;
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeURLBuilder.class, urlKey = "PK_MVP_RESOUREC_GET", needSession = true)
    private static class FaceAnimParam extends ParamEntity {
        public int uid;
        public String liveid;
        public int liver_uid;
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeURLBuilder.class, urlKey = "PK_RATIO_DOC", needSession = true)
    private static class PKIntroduceParam extends ParamEntity {
        public int uid;
        public int liver_uid;
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeURLBuilder.class, urlKey = "PK_RATIO_ENSURE", needSession = true)
    static class PKBetReplyParam extends ParamEntity {
        public String ratio;
        public String ans;
        public int uid;
        public String liveid;
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeURLBuilder.class, urlKey = "PK_SET_RATIO", needSession = true)
    static class PKSetPrizePoolParam extends ParamEntity {
        public Integer ratio;
        public int uid;
        public String liveid;
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "PK_DRAWBACK_LIST", needSession = true)
    static class PKPrizePoolParam extends ParamEntity {
        public int uid;
        public int liver_uid;
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "LIVE_PLAY_PK_EVENT_BREAK", needSession = true)
    private static class PKBreakParam extends ParamEntity {
        public String liveid;
        public String pkid;
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "LIVE_PLAY_PK_API_PKING_INFO", needSession = true)
    private static class PKInfoParam extends ParamEntity {
        public String liveid;
        public int liver_uid;
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "USER_RELATION_UNFOLLOW")
    private static class UnFollowReqParam extends ParamEntity {
        public int id;
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "USER_RELATION_FOLLOW")
    private static class FollowReqParam extends ParamEntity {
        public int id;
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "USER_RELATION_RELATION")
    private static class ReqUserRelationsParam extends ParamEntity {
        /**
         * This id is a long, while every other id field in these params is an int.
         */
        public long id;
    }

}
