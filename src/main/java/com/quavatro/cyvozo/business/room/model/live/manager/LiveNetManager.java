/*
 * Gathers the room's server requests as static methods. Each method builds a small parameter
 * object whose RequestConfig annotation names the request and fills its fields from the arguments.
 * It pairs that object with a BeanResponse or ObjectResponse for the expected model and hands both
 * to HttpRequests.send or HttpRequester, returning the resulting Observable; where a callback is
 * passed it may be null. Several requests share one name with different fields or response types,
 * such as LIVE_USERS, LIVE_INFOS and LIVE_LINK_LIST. No state is kept between calls.
 */
package com.quavatro.cyvozo.business.room.model.live.manager;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.business.room.entity.live.LiveAnnouncementModel;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankListModel;
import com.quavatro.cyvozo.business.room.entity.ForbidListEntity;
import com.quavatro.cyvozo.business.room.entity.GuardStarResultModel;
import com.quavatro.cyvozo.business.room.entity.JoinRoomPrivilegeModel;
import com.quavatro.cyvozo.business.audio.link.linklist.linkdialog.AudioLinkListModel;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.entity.redpacket.RedPacketGainModel;
import com.quavatro.cyvozo.business.room.entity.redpacket.RedPacketHistoryResultModel;
import com.quavatro.cyvozo.business.room.entity.live.FollowPickEntranceModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveNowPublishResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveOperAuthResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveChannelInfo;
import com.quavatro.cyvozo.business.room.entity.live.LiveFinishInfoModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveInfosModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatisticModel;
import com.quavatro.cyvozo.business.room.model.RoomChatViewBannerModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.business.room.entity.ReportReasonModel;
import com.quavatro.cyvozo.business.room.entity.live.ChannelPlayModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.model.live.req.ReqLiveAnnouncementParam;
import com.quavatro.cyvozo.business.room.model.live.req.ReqReportReasonParam;
import com.quavatro.cyvozo.business.room.model.live.req.ReqUpdateLiveInfoParam;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import com.quavatro.cyvozo.business.room.link.entity.LinkApplyListEntity;

import rx.Observable;

/**
 * Live net manager
 */
public class LiveNetManager {

    /**
     * GetLiveInfoReq sends multiaddr 1 from its field default, so only the room id is filled in
     * here.
     */
    public static Observable<BeanResponse<LiveResultModel>> getLiveInfo(HttpCallback<BeanResponse<LiveResultModel>> callback, String liveId) {
        GetLiveInfoReq param = new GetLiveInfoReq();
        param.id = liveId;
        BeanResponse<LiveResultModel> rspInkeDefault = new BeanResponse<LiveResultModel>(LiveResultModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * 获取在线用户列表
     */
    public static Observable<BeanResponse<LiveUsersResultModel>> getLiveUsers(String liveId, int start, int count) {
        // No callback is passed and nocache stays at its default 0; start and count choose the
        // page of LIVE_USERS.
        GetLiveUsersReq param = new GetLiveUsersReq();
        param.id = liveId;
        param.start = start;
        param.count = count;

        BeanResponse<LiveUsersResultModel> rspInkeDefault = new BeanResponse<LiveUsersResultModel>(LiveUsersResultModel.class);
        return HttpRequests.send(param, rspInkeDefault, null, (byte) 0);
    }

    /**
     * 带HttpCallback
     */
    public static Observable<BeanResponse<LiveUsersResultModel>> getLiveUsers(HttpCallback<BeanResponse<LiveUsersResultModel>> callback, String liveId, int start, int count, boolean isDownRefresh) {
        GetLiveUsersReq param = new GetLiveUsersReq();
        param.id = liveId;
        param.start = start;
        param.count = count;
        // Only a pull-down refresh sets nocache to 1; paging requests keep the default 0.
        if (isDownRefresh) {
            param.nocache = 1;
        }

        BeanResponse<LiveUsersResultModel> rspInkeDefault = new BeanResponse<LiveUsersResultModel>(LiveUsersResultModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * 获取举报原因列表
     */
    public static Observable<BeanResponse<ReportReasonModel>> getReportReasons(String type) {
        // No callback is passed; the caller works with the returned Observable.
        final ReqReportReasonParam reqReportReasonParam = new ReqReportReasonParam();
        reqReportReasonParam.type = type;
        BeanResponse<ReportReasonModel> rsp = new BeanResponse<>(ReportReasonModel.class);
        return HttpRequests.send(reqReportReasonParam, rsp, null, (byte) 0);
    }

    /**
     * 更新直播间信息
     *
     * @param topic  话题
     * @param notice 直播间公告
     */
    public static Observable<BeanResponse<BaseModel>> updateLiveInfo(String liveid, int type, String category, String topic,
                                                              String notice, String sub_category, int bgLiveId) {
        // Argument names differ from the request fields: topic is sent as name, category as
        // live_type, notice as announcement, sub_category as sub_live_type and bgLiveId as bg_id.
        ReqUpdateLiveInfoParam param = new ReqUpdateLiveInfoParam();
        param.id = liveid;
        param.info_type = type;
        param.name = topic;
        param.live_type = category;
        param.announcement = notice;
        param.sub_live_type = sub_category;
        param.bg_id = bgLiveId;
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<BaseModel>(BaseModel.class);
        return HttpRequests.send(param, rspInkeDefault, null, (byte) 0);
    }

    /**
     * master_id is sent as creator_uid, next to the room id and the room's type and subtype.
     */
    public static Observable<BeanResponse<LiveAnnouncementModel>> getLiveAnnouncement(String liveid, String live_type, String sub_live_type, int master_id) {
        ReqLiveAnnouncementParam param = new ReqLiveAnnouncementParam();
        param.live_type = live_type;
        param.sub_live_type = sub_live_type;
        param.creator_uid = master_id;
        param.id = liveid;
        BeanResponse<LiveAnnouncementModel> rspInkeDefault = new BeanResponse<LiveAnnouncementModel>(LiveAnnouncementModel.class);
        return HttpRequests.send(param, rspInkeDefault, null, (byte) 0);
    }

    /**
     * 获取频道播放列表
     */
    public static Observable<BeanResponse<ChannelPlayModel>> getChannelPlay(HttpCallback httpCallback, int channelId) {
        // The uid is always the signed-in user's, read from UserManager, and query_from is fixed
        // to "profile"; only channel_id comes from the caller.
        RequestChannelPlayParam param = new RequestChannelPlayParam();
        param.channel_id = channelId;
        param.uid = UserManager.getInstance().getUid();
        param.query_from = "profile";
        BeanResponse<ChannelPlayModel> rspInkeDefault = new BeanResponse<ChannelPlayModel>(ChannelPlayModel.class);
        return HttpRequests.send(param, rspInkeDefault, httpCallback, (byte) 0);
    }

    /**
     * 获取排行榜
     */
    public static Observable<BeanResponse<MakeFriendRankListModel>> getMakeFriendRankList(HttpCallback<BeanResponse<MakeFriendRankListModel>> callback,
                                                                                   String liveid, int liver_uid, int uid, int start, int count, String type) {

        // Each argument is copied to the field of the same name; type may be
        // AudioRankListRequestParam.RANK_TYPE_LOVE.
        AudioRankListRequestParam param = new AudioRankListRequestParam();
        param.liveid = liveid;
        param.liver_uid = liver_uid;
        param.uid = uid;
        param.start = start;
        param.count = count;
        param.type = type;
        BeanResponse<MakeFriendRankListModel> inkeDefault = new BeanResponse<MakeFriendRankListModel>(MakeFriendRankListModel.class);
        return HttpRequests.send(param, inkeDefault, callback, (byte) 0);
    }

    /**
     * 查询评分列表
     */
    public static Observable<BeanResponse<MakeFriendAudiosScoreEvent>> getMakeFriendAudiosScore(HttpCallback<BeanResponse<MakeFriendAudiosScoreEvent>> callback,
                                                                                         String liveid, int uid) {
        // Sends the room id and the uid whose scores are asked for.
        AudioScoreListRequestParam param = new AudioScoreListRequestParam();
        param.liveid = liveid;
        param.uid = uid;
        BeanResponse<MakeFriendAudiosScoreEvent> inkeDefault = new BeanResponse<MakeFriendAudiosScoreEvent>(MakeFriendAudiosScoreEvent.class);
        return HttpRequests.send(param, inkeDefault, callback, (byte) 0);
    }

    /**
     * 创建直播间，获取直播间ID
     */
    public static Observable<BeanResponse<LiveModel>> createLive(HttpCallback<BeanResponse<LiveModel>> callback) {
        // LiveCreateRequestParam declares no fields, so nothing in the request is set here.
        LiveCreateRequestParam param = new LiveCreateRequestParam();
        BeanResponse<LiveModel> rspInkeDefault = new BeanResponse<LiveModel>(LiveModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * 分享到前台大厅
     */
    public static Observable<BeanResponse<BaseModel>> shareToHall(String liveid, String share_desc, int label_id, String label_name,
                                                           HttpCallback<BeanResponse<BaseModel>> callback) {
        // Sent through HttpRequester.post rather than HttpRequests.send; getForbidList uses
        // HttpRequester.get, and the follow-page requests use HttpRequester.request.
        ShareToHallRequestParam params = new ShareToHallRequestParam();
        params.liveid = liveid;
        params.share_desc = share_desc;
        params.label_id = label_id;
        params.label_name = label_name;
        BeanResponse<BaseModel> inkeDefault = new BeanResponse<BaseModel>(BaseModel.class);
        return HttpRequester.post(params, inkeDefault, callback, (byte) 0);
    }

    /**
     * 获取禁言列表
     */
    public static Observable<BeanResponse<ForbidListEntity>> getForbidList(String liveid, HttpCallback<BeanResponse<ForbidListEntity>> callback) {
        // Sent with HttpRequester.get, with the room id in the id field.
        ForbidListRequestParam params = new ForbidListRequestParam();
        params.id = liveid;
        BeanResponse<ForbidListEntity> inkeDefault = new BeanResponse<ForbidListEntity>(ForbidListEntity.class);
        return HttpRequester.get(params, inkeDefault, callback, (byte) 0);
    }

    /**
     * The reported uid is a String here, and type and source are passed through unchanged.
     */
    public static Observable<BeanResponse<BaseModel>> reportLive(final HttpCallback<BeanResponse<BaseModel>> callback, String liveId,
                                                          String uid, String reason, int type, String source) {
        ReportReq param = new ReportReq();
        param.id = liveId;
        param.uid = uid;
        param.reason = reason;
        param.type = type;
        param.source = source;
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<BaseModel>(BaseModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * The caller's type is sent in the slot field.
     */
    public static Observable<BeanResponse<BaseModel>> keepLink(HttpCallback<BeanResponse<BaseModel>> callback, String liveId, int type) {
        KeepLinkReq param = new KeepLinkReq();
        param.id = liveId;
        param.slot = type;
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<BaseModel>(BaseModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * The lives of a room id list (LIVE_INFOS), as the push that opens a live asks for them.
     */
    public static Observable<ObjectResponse<LiveInfosModel>> fetchLiveInfos(HttpCallback<ObjectResponse<LiveInfosModel>> callback, String liveId) {
        // LiveInfosRequestParam adds multiaddr 1 from its default; fetchLiveInfoByMultiAddr uses
        // the same request name but takes multiaddr from the caller.
        LiveInfosRequestParam param = new LiveInfosRequestParam();
        param.id = liveId;
        return HttpRequests.send(param, new ObjectResponse<LiveInfosModel>(LiveInfosModel.class), callback, (byte) 0);
    }

    /**
     * The live the user is about to start, before the create-room screen opens.
     */
    public static Observable<ObjectResponse<LiveModel>> fetchPreLive(HttpCallback<ObjectResponse<LiveModel>> callback) {
        // No fields are set; the answer is parsed as a LiveModel.
        PreLiveRequestParam param = new PreLiveRequestParam();
        return HttpRequests.send(param, new ObjectResponse<LiveModel>(LiveModel.class), callback, (byte) 0);
    }

    /**
     * The live of a friends (multi) room about to start.
     */
    public static Observable<ObjectResponse<LiveModel>> fetchFriendPreLive(HttpCallback callback) {
        // The callback is a raw HttpCallback, so the compiler does not check its response type
        // against ObjectResponse<LiveModel>.
        FriendPreLiveRequestParam param = new FriendPreLiveRequestParam();
        return HttpRequests.send(param, new ObjectResponse<LiveModel>(LiveModel.class), callback, (byte) 0);
    }

    /**
     * The figures of a live that ended.
     */
    public static Observable<ObjectResponse<LiveStatisticModel>> fetchLiveStatistic(HttpCallback<ObjectResponse<LiveStatisticModel>> callback, String liveId) {
        // Only the room id is sent.
        LiveStatisticRequestParam param = new LiveStatisticRequestParam();
        param.id = liveId;
        return HttpRequests.send(param, new ObjectResponse<LiveStatisticModel>(LiveStatisticModel.class), callback, (byte) 0);
    }

    /**
     * A page of the contributors of a live that ended.
     */
    public static Observable<ObjectResponse<LiveFinishInfoModel>> fetchLiveFinishContributions(HttpCallback<ObjectResponse<LiveFinishInfoModel>> callback,
                                                                                            int uid, int start, int count, String liveId) {
        // Sends uid, start, count and the room id, which goes in the liveid field.
        LiveContributionRequestParam param = new LiveContributionRequestParam();
        param.uid = uid;
        param.start = start;
        param.count = count;
        param.liveid = liveId;
        return HttpRequests.send(param, new ObjectResponse<LiveFinishInfoModel>(LiveFinishInfoModel.class), callback, (byte) 0);
    }

    /**
     * The privileges shown when users join the room, of the given type.
     */
    public static Observable<ObjectResponse<JoinRoomPrivilegeModel>> fetchJoinRoomPrivilege(String requestType, LiveModel liveModel) {
        // liveModel must not be null, because its id is read directly; a null creator sends
        // liver_uid 0 instead of failing.
        JoinRoomPrivilegeRequestParam param = new JoinRoomPrivilegeRequestParam();
        param.type = requestType;
        param.liveid = liveModel.id;
        param.liver_uid = liveModel.creator != null ? liveModel.creator.id : 0;
        // No callback is passed; the result reaches the caller only through the returned
        // Observable.
        return HttpRequests.send(param, new ObjectResponse<JoinRoomPrivilegeModel>(JoinRoomPrivilegeModel.class), null, (byte) 0);
    }

    /**
     * The banner shown over the room's chat.
     */
    public static Observable<ObjectResponse<RoomChatViewBannerModel>> fetchChatBanner(HttpCallback<ObjectResponse<RoomChatViewBannerModel>> callback,
                                                                                   String uid, String liveId) {
        // Both the uid and the room id are sent as strings.
        ChatBannerRequestParam param = new ChatBannerRequestParam();
        param.uid = uid;
        param.liveid = liveId;
        return HttpRequests.send(param, new ObjectResponse<RoomChatViewBannerModel>(RoomChatViewBannerModel.class), callback, (byte) 0);
    }

    /**
     * A page of the room's audience, asked past any cache.
     */
    public static Observable<ObjectResponse<LiveUsersResultModel>> fetchLiveUsersDirect(String liveId, int start, int count) {
        // nocache is forced to 1, unlike fetchLiveUsers, which leaves the default 0.
        GetLiveUsersReq param = new GetLiveUsersReq();
        param.id = liveId;
        param.start = start;
        param.count = count;
        param.nocache = 1;
        return HttpRequests.send(param, new ObjectResponse<LiveUsersResultModel>(LiveUsersResultModel.class), null, (byte) 0);
    }

    /**
     * A page of the room's audience, with a callback.
     */
    public static Observable<ObjectResponse<LiveUsersResultModel>> fetchLiveUsers(HttpCallback<ObjectResponse<LiveUsersResultModel>> callback,
                                                                               String liveId, int start, int count) {
        // The same LIVE_USERS request as fetchLiveUsersDirect, without forcing nocache.
        GetLiveUsersReq param = new GetLiveUsersReq();
        param.id = liveId;
        param.start = start;
        param.count = count;
        return HttpRequests.send(param, new ObjectResponse<LiveUsersResultModel>(LiveUsersResultModel.class), callback, (byte) 0);
    }

    /**
     * The users asking to link with the room's host (LIVE_LINK_LIST).
     */
    public static Observable<ObjectResponse<LinkApplyListEntity>> fetchLinkApplyList(HttpCallback<ObjectResponse<LinkApplyListEntity>> callback,
                                                                                  String liveId) {
        // Uses the same LinkApplyListParam as fetchAudioLinkList; only the response model differs.
        LinkApplyListParam param = new LinkApplyListParam();
        param.id = liveId;
        return HttpRequests.send(param, new ObjectResponse<LinkApplyListEntity>(LinkApplyListEntity.class), callback, (byte) 0);
    }

    /**
     * The channel the user hosts, if any.
     */
    public static Observable<ObjectResponse<LiveChannelInfo>> fetchChannelInfo(HttpCallback<ObjectResponse<LiveChannelInfo>> callback, int uid) {
        // Only the uid is sent.
        ChannelInfoRequestParam param = new ChannelInfoRequestParam();
        param.uid = uid;
        return HttpRequests.send(param, new ObjectResponse<LiveChannelInfo>(LiveChannelInfo.class), callback, (byte) 0);
    }

    /**
     * The lives of a room with their stream addresses (multiaddr), as the home page list holds
     * them.
     */
    public static Observable<ObjectResponse<HomePageResultModel>> fetchLiveInfoByMultiAddr(String liveId, String multiaddr) {
        // Here multiaddr is a String given by the caller, while LiveInfosRequestParam, also named
        // LIVE_INFOS, sends the int 1; the answer is parsed as HomePageResultModel.
        LiveInfosMultiAddrParam param = new LiveInfosMultiAddrParam();
        param.id = liveId;
        param.multiaddr = multiaddr;
        return HttpRequests.send(param, new ObjectResponse<HomePageResultModel>(HomePageResultModel.class), null, (byte) 0);
    }

    /**
     * Changes one piece of the room's info (its name when type names it).
     */
    public static Observable<ObjectResponse<BaseModel>> updateLiveInfo(HttpCallback<ObjectResponse<BaseModel>> callback, String liveId, int type, String name) {
        // Only id, info_type and name are set; the other update fields keep the defaults of
        // ReqUpdateLiveInfoParam.
        ReqUpdateLiveInfoParam param = new ReqUpdateLiveInfoParam();
        param.id = liveId;
        param.info_type = type;
        param.name = name;
        return HttpRequests.send(param, new ObjectResponse<BaseModel>(BaseModel.class), callback, (byte) 0);
    }

    /**
     * Fills the same fields as the BeanResponse updateLiveInfo except bg_id, which keeps its
     * default; it has no callback and answers with an ObjectResponse.
     */
    public static Observable<ObjectResponse<BaseModel>> updateLiveInfoFull(String liveId, int type, String category, String title,
                                                                          String announcement, String subCategory) {
        ReqUpdateLiveInfoParam param = new ReqUpdateLiveInfoParam();
        param.id = liveId;
        param.info_type = type;
        param.live_type = category;
        param.name = title;
        param.announcement = announcement;
        param.sub_live_type = subCategory;
        return HttpRequests.send(param, new ObjectResponse<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    /**
     * The ObjectResponse form of getLiveAnnouncement, filling the same four fields.
     */
    public static Observable<ObjectResponse<LiveAnnouncementModel>> fetchLiveAnnouncement(String liveId, String liveType, String subLiveType, int creatorUid) {
        ReqLiveAnnouncementParam param = new ReqLiveAnnouncementParam();
        param.id = liveId;
        param.live_type = liveType;
        param.sub_live_type = subLiveType;
        param.creator_uid = creatorUid;
        return HttpRequests.send(param, new ObjectResponse<LiveAnnouncementModel>(LiveAnnouncementModel.class), null, (byte) 0);
    }

    /**
     * The guard star of a creator.
     */
    public static Observable<ObjectResponse<GuardStarResultModel>> fetchGuardStar(int creatorId) {
        // creatorId goes into the publisher field of GuardStarParam.
        GuardStarParam param = new GuardStarParam();
        param.publisher = creatorId;
        return HttpRequests.send(param, new ObjectResponse<GuardStarResultModel>(GuardStarResultModel.class), null, (byte) 0);
    }

    /**
     * The address of the live operation page the user may open (LiveOperAuthResultModel.addr).
     */
    public static Observable<BeanResponse<LiveOperAuthResultModel>> requestOperAuth(HttpCallback<BeanResponse<LiveOperAuthResultModel>> callback) {
        // No fields are set.
        OperAuthParam param = new OperAuthParam();
        return HttpRequests.send(param, new BeanResponse<LiveOperAuthResultModel>(LiveOperAuthResultModel.class), callback, (byte) 0);
    }

    /**
     * The live a user is publishing now, if any (the user page's "live now" entry).
     */
    public static Observable<BeanResponse<LiveNowPublishResultModel>> requestLiveNowPublish(HttpCallback<BeanResponse<LiveNowPublishResultModel>> callback, int uid) {
        // Besides the uid as id, GetLiveNowPublishReq sends its defaults: multiaddr 1, source
        // "client" and apiv 1.0.
        GetLiveNowPublishReq param = new GetLiveNowPublishReq();
        param.id = uid;
        return HttpRequests.send(param, new BeanResponse<LiveNowPublishResultModel>(LiveNowPublishResultModel.class), callback, (byte) 0);
    }

    /**
     * The play list of the channel a channel account runs (the account's user page).
     */
    public static Observable<BeanResponse<ChannelPlayModel>> requestChannelPlay(HttpCallback<BeanResponse<ChannelPlayModel>> callback, int uid) {
        // Unlike getChannelPlay, the uid is the caller's and channel_id keeps its default 0.
        RequestChannelPlayParam param = new RequestChannelPlayParam();
        param.uid = uid;
        param.query_from = "profile";
        return HttpRequests.send(param, new BeanResponse<ChannelPlayModel>(ChannelPlayModel.class), callback, (byte) 0);
    }

    /**
     * The same as getReportReasons.
     */
    public static Observable<BeanResponse<ReportReasonModel>> requestReportReason(String type) {
        return getReportReasons(type);
    }

    /**
     * The follow tab's recommended lives, leaving out the users already shown.
     */
    public static Observable<ObjectResponse<HomePageResultModel>> fetchFollowPageRecommendLives(HttpCallback<ObjectResponse<HomePageResultModel>> callback, Integer[] shownUids) {
        // The shown uids go as one comma list; for example {3, null, 7} becomes "3,7", and a null
        // array gives "".
        FollowRecommendParam param = new FollowRecommendParam();
        param.uids = joinUids(shownUids);
        return HttpRequester.request(param, new ObjectResponse<HomePageResultModel>(HomePageResultModel.class), callback, (byte) 0);
    }

    /**
     * The follow tab's "pick who to follow" entrance (its users).
     */
    public static Observable<ObjectResponse<FollowPickEntranceModel>> fetchFollowPickEntrance(HttpCallback<ObjectResponse<FollowPickEntranceModel>> callback) {
        // Sent with HttpRequester.request, with no fields set.
        FollowPickParam param = new FollowPickParam();
        return HttpRequester.request(param, new ObjectResponse<FollowPickEntranceModel>(FollowPickEntranceModel.class), callback, (byte) 0);
    }

    /**
     * The follow tab's page (LIVE_HOMEPAGE, type 1 as the slip list's follow request), leaving out
     * the users the viewer removed; isNew asks for a new user's page.
     */
    public static Observable<ObjectResponse<HomePageResultModel>> fetchHomePageFollow(HttpCallback<ObjectResponse<HomePageResultModel>> callback, Integer[] deletedUids, boolean isNew) {
        // type and multiaddr are both fixed to 1, isNew becomes is_new_user 1 or 0, and deleted
        // uids are joined, e.g. {4, 9} into "4,9".
        HomePageFollowParam param = new HomePageFollowParam();
        param.type = 1;
        param.multiaddr = 1;
        param.is_new_user = isNew ? 1 : 0;
        param.del_uids = joinUids(deletedUids);
        return HttpRequester.request(param, new ObjectResponse<HomePageResultModel>(HomePageResultModel.class), callback, (byte) 0);
    }

    /**
     * The viewer does not want a recommended live (by its token) on the page (by the page's token).
     */
    public static Observable<ObjectResponse<BaseModel>> dislikeLive(int uid, String liveToken, String pageToken) {
        // The live's token is sent as live_token and the page's token as token, together with the
        // viewer's uid.
        DislikeLiveParam param = new DislikeLiveParam();
        param.uid = uid;
        param.live_token = liveToken;
        param.token = pageToken;
        return HttpRequester.request(param, new ObjectResponse<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    /**
     * The state of a live (its stream and link state) at the default address.
     */
    public static Observable<ObjectResponse<LiveStatModel>> fetchLiveStatDefaultUrl(HttpCallback<ObjectResponse<LiveStatModel>> callback, String liveId, String liveType, int multi) {
        // Sends id, live_type and multi unchanged, through HttpRequester.request.
        LiveStatParam param = new LiveStatParam();
        param.id = liveId;
        param.live_type = liveType;
        param.multi = multi;
        return HttpRequester.request(param, new ObjectResponse<LiveStatModel>(LiveStatModel.class), callback, (byte) 0);
    }

    /**
     * An audio room's mic queue (LIVE_LINK_LIST, as the live room's apply list), in the audio form.
     */
    public static Observable<ObjectResponse<AudioLinkListModel>> fetchAudioLinkList(HttpCallback<ObjectResponse<AudioLinkListModel>> callback, String liveId) {
        // The same LIVE_LINK_LIST request as fetchLinkApplyList, parsed as AudioLinkListModel
        // instead.
        LinkApplyListParam param = new LinkApplyListParam();
        param.id = liveId;
        return HttpRequests.send(param, new ObjectResponse<AudioLinkListModel>(AudioLinkListModel.class), callback, (byte) 0);
    }

    /**
     * The host's answer (agree 1 or 0) to a user's quick link request in a make-friend class.
     */
    public static Observable<ObjectResponse<BaseModel>> respondFastLink(int toUid, int classId, int agree, String liveId, String friendRandId,
                                                                    HttpCallback<ObjectResponse<BaseModel>> callback) {
        // Each argument goes to its snake_case field, e.g. toUid to to_uid and friendRandId to
        // friend_rand_id.
        FastLinkRespondParam param = new FastLinkRespondParam();
        param.to_uid = toUid;
        param.class_id = classId;
        param.agree = agree;
        param.liveid = liveId;
        param.friend_rand_id = friendRandId;
        return HttpRequester.request(param, new ObjectResponse<BaseModel>(BaseModel.class), callback, (byte) 0);
    }

    /**
     * Its fields are package-private and are set only by respondFastLink.
     */
    @URLBuilder.RequestConfig(name = "LIVE_LINK_FAST_RESPOND", builder = InkeDefaultURLBuilder.class)
    private static class FastLinkRespondParam extends ParamEntity {
        int to_uid;
        int class_id;
        int agree;
        String liveid;
        String friend_rand_id;
    }

    /**
     * Opens (grabs) a room red packet; the answer is what the viewer got.
     */
    public static Observable<ObjectResponse<RedPacketGainModel>> openRedPacket(HttpCallback<ObjectResponse<RedPacketGainModel>> callback, int packetId) {
        // The variable is typed RedPacketParam, but the object is a RedPacketOpenParam; that
        // class's own RequestConfig names LIVE_REDPACKET_OPEN, and it inherits the id field.
        RedPacketParam param = new RedPacketOpenParam();
        param.id = packetId;
        return HttpRequests.send(param, new ObjectResponse<RedPacketGainModel>(RedPacketGainModel.class), callback, (byte) 0);
    }

    /**
     * What the viewer got from a room red packet opened before (its detail).
     */
    public static Observable<ObjectResponse<RedPacketGainModel>> gainRedPacket(HttpCallback<ObjectResponse<RedPacketGainModel>> callback, int packetId) {
        // A plain RedPacketParam, so the request named is LIVE_REDPACKET_DETAIL, with the same id
        // field as the open request.
        RedPacketParam param = new RedPacketParam();
        param.id = packetId;
        return HttpRequests.send(param, new ObjectResponse<RedPacketGainModel>(RedPacketGainModel.class), callback, (byte) 0);
    }

    /**
     * Who got a room red packet, a page (start, count) at a time.
     */
    public static Observable<ObjectResponse<RedPacketHistoryResultModel>> fetchRedPacketHistory(HttpCallback<ObjectResponse<RedPacketHistoryResultModel>> callback,
                                                                                              int packetId, int start, int count) {
        // Sends the packet id with start and count.
        RedPacketHistoryParam param = new RedPacketHistoryParam();
        param.id = packetId;
        param.start = start;
        param.count = count;
        return HttpRequests.send(param, new ObjectResponse<RedPacketHistoryResultModel>(RedPacketHistoryResultModel.class), callback, (byte) 0);
    }

    /**
     * RedPacketOpenParam extends this class, so the detail and open requests share the id field.
     */
    @URLBuilder.RequestConfig(name = "LIVE_REDPACKET_DETAIL", builder = InkeDefaultURLBuilder.class)
    private static class RedPacketParam extends ParamEntity {
        int id;
    }

    @URLBuilder.RequestConfig(name = "LIVE_REDPACKET_OPEN", builder = InkeDefaultURLBuilder.class)
    private static class RedPacketOpenParam extends RedPacketParam {
    }

    /**
     * Separate from RedPacketParam; it has its own id plus start and count.
     */
    @URLBuilder.RequestConfig(name = "LIVE_REDPACKET_HISTORY", builder = InkeDefaultURLBuilder.class)
    private static class RedPacketHistoryParam extends ParamEntity {
        int id;
        int start;
        int count;
    }

    /**
     * "1,2,3" from the uids; "" for none.
     */
    private static String joinUids(Integer[] uids) {
        // A comma goes in only once something has already been written, so skipped nulls leave no
        // stray commas: {null, 1, 2} gives "1,2", {5} gives "5", and null or all-null input gives
        // "".
        StringBuilder joined = new StringBuilder();
        if (uids != null) {
            for (Integer uid : uids) {
                if (uid != null) {
                    if (joined.length() > 0) {
                        joined.append(',');
                    }
                    joined.append(uid);
                }
            }
        }
        return joined.toString();
    }

    @URLBuilder.RequestConfig(name = "LIVE_OPER_AUTH", builder = InkeDefaultURLBuilder.class)
    private static class OperAuthParam extends ParamEntity {
    }

    /**
     * uids holds the comma list built by joinUids.
     */
    @URLBuilder.RequestConfig(name = "LIVE_FOLLOW_RECOMMEND", builder = InkeDefaultURLBuilder.class)
    private static class FollowRecommendParam extends ParamEntity {
        String uids;
    }

    @URLBuilder.RequestConfig(name = "LIVE_FOLLOW_PICK", builder = InkeDefaultURLBuilder.class)
    private static class FollowPickParam extends ParamEntity {
    }

    /**
     * del_uids holds the comma list from joinUids; fetchHomePageFollow sets type, multiaddr and
     * is_new_user on each call.
     */
    @URLBuilder.RequestConfig(name = "LIVE_HOMEPAGE", builder = InkeDefaultURLBuilder.class)
    private static class HomePageFollowParam extends ParamEntity {
        int type;
        int multiaddr;
        int is_new_user;
        String del_uids;
    }

    @URLBuilder.RequestConfig(name = "LIVE_HOMEPAGE_DISLIKE", builder = InkeDefaultURLBuilder.class)
    private static class DislikeLiveParam extends ParamEntity {
        int uid;
        String live_token;
        String token;
    }

    /**
     * Filled by fetchLiveStatDefaultUrl with the caller's values.
     */
    @URLBuilder.RequestConfig(name = "LIVE_STAT", builder = InkeDefaultURLBuilder.class)
    private static class LiveStatParam extends ParamEntity {
        String id;
        String live_type;
        int multi;
    }

    @URLBuilder.RequestConfig(name = "LIVE_REPORT", builder = InkeDefaultURLBuilder.class)
    private static class ReportReq extends ParamEntity {
        String id;
        String uid;
        String reason;
        String source;
        int type;
    }

    /**
     * slot receives the type argument of keepLink.
     */
    @URLBuilder.RequestConfig(name = "LIVE_LINK_KEEP", builder = InkeDefaultURLBuilder.class)
    private static class KeepLinkReq extends ParamEntity {
        String id;
        int slot;
    }

    /**
     * The defaults multiaddr 1, source "client" and apiv 1.0f go with every request built from
     * this class; only id is set per call.
     */
    @URLBuilder.RequestConfig(name = "LIVE_USER_PUBLISH", builder = InkeDefaultURLBuilder.class)
    private static class GetLiveNowPublishReq extends ParamEntity {
        int id;
        int multiaddr = 1;
        String source = "client";
        float apiv = 1.0f;
    }
    /*==================直播间信息 Start===================*/

    @URLBuilder.RequestConfig(name = "LIVE_INFO", builder = InkeDefaultURLBuilder.class)
    private static class GetLiveInfoReq extends ParamEntity {
        String id;
        int multiaddr = 1;//1=返回多可用插头
    }

    /*==================直播间信息 End===================*/

    @URLBuilder.RequestConfig(name = "LIVE_USERS", builder = InkeDefaultURLBuilder.class)
    private static class GetLiveUsersReq extends ParamEntity {
        String id;
        int start;
        int count;
        /**
         * 0 by default; getLiveUsers with isDownRefresh, and fetchLiveUsersDirect, set it to 1.
         */
        int nocache = 0;
    }

    @URLBuilder.RequestConfig(name = "LIVE_LINK_LIST", builder = InkeDefaultURLBuilder.class)
    private static class LinkApplyListParam extends ParamEntity {
        String id;
    }

    /**
     * Named LIVE_INFOS, like LiveInfosMultiAddrParam, but multiaddr here is an int that defaults
     * to 1.
     */
    @URLBuilder.RequestConfig(name = "LIVE_INFOS", builder = InkeDefaultURLBuilder.class)
    private static class LiveInfosRequestParam extends ParamEntity {
        String id;
        int multiaddr = 1;//1=返回多可用插头
    }

    /**
     * Gson maps the JSON key uid to this field through SerializedName.
     */
    public static class UidModel {
        @SerializedName("uid")
        public int uid;
    }

    /**
     * The only request config in this class with cacheable = true; both getChannelPlay and
     * requestChannelPlay build it.
     */
    @URLBuilder.RequestConfig(name = "PUBLIC_LIVE_LIVE_LIST", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class RequestChannelPlayParam extends ParamEntity {
        public int channel_id;
        public int uid;
        public String query_from;
    }

    @URLBuilder.RequestConfig(name = "GUARD_STAR_SERVICE", builder = InkeDefaultURLBuilder.class)
    public static class GuardStarParam extends ParamEntity {
        /**
         * Private, yet fetchGuardStar sets it, because a nested class shares private access with
         * its outer class.
         */
        private int publisher;//主播hostid
    }

    @URLBuilder.RequestConfig(name = "ROOM_RANK_LIST", builder = InkeDefaultURLBuilder.class)
    public static class AudioRankListRequestParam extends ParamEntity {
        /**
         * A value callers may pass as the type of getMakeFriendRankList, which sends whatever type
         * it is given.
         */
        public static final String RANK_TYPE_LOVE = "love";
        String liveid;
        int liver_uid;
        int uid;
        int start;
        int count;
        String type;
    }

    @URLBuilder.RequestConfig(name = "ROOM_SCORE_LIST", builder = InkeDefaultURLBuilder.class)
    private static class AudioScoreListRequestParam extends ParamEntity {
        String liveid;
        int uid;
    }

    @URLBuilder.RequestConfig(name = "LIVE_CREATE", builder = InkeDefaultURLBuilder.class)
    private static class LiveCreateRequestParam extends ParamEntity {
    }

    /**
     * Sent by shareToHall through HttpRequester.post.
     */
    @URLBuilder.RequestConfig(name = "HALL_HOMEPAGE_SHARE_V2", builder = InkeDefaultURLBuilder.class)
    private static class ShareToHallRequestParam extends ParamEntity {
        public String liveid;
        public String share_desc;
        public int label_id;
        public String label_name;
    }

    /**
     * Sent by getForbidList through HttpRequester.get.
     */
    @URLBuilder.RequestConfig(name = "FORBID_LIST", builder = InkeDefaultURLBuilder.class)
    private static class ForbidListRequestParam extends ParamEntity {
        public String id;
    }

    @URLBuilder.RequestConfig(name = "LIVE_PRE", builder = InkeDefaultURLBuilder.class)
    private static class PreLiveRequestParam extends ParamEntity {
    }

    @URLBuilder.RequestConfig(name = "LIVE_FRIEND_PRE", builder = InkeDefaultURLBuilder.class)
    private static class FriendPreLiveRequestParam extends ParamEntity {
    }

    @URLBuilder.RequestConfig(name = "LIVE_STATISTIC", builder = InkeDefaultURLBuilder.class)
    private static class LiveStatisticRequestParam extends ParamEntity {
        String id;
    }

    /**
     * fetchLiveFinishContributions fills all four fields.
     */
    @URLBuilder.RequestConfig(name = "LIVING_WITH_CONTRIBUTION", builder = InkeDefaultURLBuilder.class)
    private static class LiveContributionRequestParam extends ParamEntity {
        int uid;
        int start;
        int count;
        String liveid;
    }

    /**
     * liver_uid is 0 when the live has no creator.
     */
    @URLBuilder.RequestConfig(name = "LIVE_JOIN_PRIVILEGE", builder = InkeDefaultURLBuilder.class)
    private static class JoinRoomPrivilegeRequestParam extends ParamEntity {
        String type;
        String liveid;
        int liver_uid;
    }

    @URLBuilder.RequestConfig(name = "LIVE_CHAT_BANNER", builder = InkeDefaultURLBuilder.class)
    private static class ChatBannerRequestParam extends ParamEntity {
        String uid;
        String liveid;
    }

    @URLBuilder.RequestConfig(name = "PUBLIC_LIVE_CHANNEL_INFO", builder = InkeDefaultURLBuilder.class)
    private static class ChannelInfoRequestParam extends ParamEntity {
        int uid;
    }

    /**
     * Shares the LIVE_INFOS name with LiveInfosRequestParam; here multiaddr is a String with no
     * default.
     */
    @URLBuilder.RequestConfig(name = "LIVE_INFOS", builder = InkeDefaultURLBuilder.class)
    private static class LiveInfosMultiAddrParam extends ParamEntity {
        String id;
        String multiaddr;
    }
}
