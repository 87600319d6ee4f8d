/*
 * Static HTTP calls for the audio club's mic link. Each request is a small ParamEntity subclass
 * whose fields hold the values to send. Its @RequestConfig picks the endpoint, either by name
 * through a URL builder or by a fixed path. Each public method fills one such object and passes it
 * to HttpRequests.send with an empty BeanResponse or ObjectResponse built from the expected data
 * class, an optional HttpCallback and the byte flag 0, then returns the resulting rx Observable.
 * AudioClubPresenter calls getLinkState and getClubPermission with callbacks and subscribes to the
 * returned Observables.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.audio.club.model.AudioClubLinkStateModle;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.business.audio.club.model.RealClubUsers;
import com.quavatro.cyvozo.business.audio.link.entity.EchoCancelSupportEntity;
import com.quavatro.cyvozo.business.audio.link.linklist.linkdialog.AudioLinkListModel;
import com.quavatro.cyvozo.business.room.link.entity.LinkEndGainEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder.RequestConfig;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class AudioClubNetManager {

    /**
     * The result type of getRoomDivideRate, whose single int comes back in data.
     */
    public class RoomDivideRateResult extends BaseModel {
        @SerializedName("data")
        public int data;
    }

    @RequestConfig(builder = InkeDefaultURLBuilder.class, name = "LIVE_LINK_LIST")
    private static class GetLinkListReq extends ParamEntity {
        String id;
    }

    /**
     * Passes a null callback, so the result is seen only through the returned Observable.
     */
    public static Observable<BeanResponse<LinkApplyListEntity>> getLinkApplyList(String liveid) {
        return getLinkApplyList(liveid, null);
    }

    public static Observable<BeanResponse<LinkApplyListEntity>> getLinkApplyList(String liveID, HttpCallback<BeanResponse<LinkApplyListEntity>> callback) {
        GetLinkListReq param = new GetLinkListReq();
        param.id = liveID;
        // The response is built from the class of the data it should hold; the raw BeanResponse
        // constructor is then returned as the typed Observable.
        return HttpRequests.send(param, new BeanResponse(LinkApplyListEntity.class), callback, (byte) 0);
    }

    @RequestConfig(builder = InkeDefaultURLBuilder.class, name = "SOCIAL_LINKE_USERS")
    private static class ReqClubLinkParam extends ParamEntity {
        String liveid;
    }

    /**
     * Used by AudioClubPresenter.loadLinkState, whose callback reads the model's mker link list
     * and seats from the result.
     */
    public static Observable<BeanResponse<AudioClubLinkStateModle>> getLinkState(String liveid, HttpCallback<BeanResponse<AudioClubLinkStateModle>> callback) {
        ReqClubLinkParam param = new ReqClubLinkParam();
        param.liveid = liveid;
        return HttpRequests.send(param, new BeanResponse(AudioClubLinkStateModle.class), callback, (byte) 0);
    }

    @RequestConfig(builder = InkeDefaultURLBuilder.class, name = "GET_PREMIT_LIST")
    private static class ReqClubPermissionParam extends ParamEntity {
        String liveId;
        int uid;
    }

    /**
     * Used by AudioClubPresenter.loadPermission, which passes the live model's id as liveId.
     */
    public static Observable<BeanResponse<ClubPermissionModel>> getClubPermission(int uid, String liveId, HttpCallback<BeanResponse<ClubPermissionModel>> callback) {
        ReqClubPermissionParam param = new ReqClubPermissionParam();
        param.uid = uid;
        param.liveId = liveId;
        param.uid = uid;
        return HttpRequests.send(param, new BeanResponse(ClubPermissionModel.class), callback, (byte) 0);
    }

    @RequestConfig(path = "http://apidoc.example/mock/PROJECT_ID/api/social/audit/manager")
    private static class AskUsersParam extends ParamEntity {
        public String liveid;
        public int userid;
    }

    /**
     * Built with InkeURLBuilder, while the other named requests here use InkeDefaultURLBuilder.
     */
    @RequestConfig(builder = InkeURLBuilder.class, name = "SOCIAL_INVITE_USERS")
    private static class RealUserParam extends ParamEntity {
        public String liveid;
        public int uid;
    }

    /**
     * No callback is given, so callers must subscribe to the Observable to get the users.
     */
    public static Observable<BeanResponse<RealClubUsers>> getRealClubUsers(String liveid, int uid) {
        RealUserParam param = new RealUserParam();
        param.liveid = liveid;
        param.uid = uid;
        BeanResponse<RealClubUsers> rsp = new BeanResponse(RealClubUsers.class);
        return HttpRequests.send(param, rsp, null, (byte) 0);
    }

    @RequestConfig(builder = InkeDefaultURLBuilder.class, name = "SOCIAL_OWNER_DEVIDE_RATE")
    public static final class RoomDivideRateParam extends ParamEntity {
        int live_owner;
        String live_type;
        String liveid;
    }

    /**
     * The arguments come in the order owner, live id, type, which is not the order the fields are
     * declared in.
     */
    public static Observable<BeanResponse<RoomDivideRateResult>> getRoomDivideRate(int live_owner, String liveid, String live_type) {
        RoomDivideRateParam param = new RoomDivideRateParam();
        param.live_owner = live_owner;
        param.liveid = liveid;
        param.live_type = live_type;
        return HttpRequests.send(param, new BeanResponse(RoomDivideRateResult.class), null, (byte) 0);
    }

    @RequestConfig(builder = InkeDefaultURLBuilder.class, name = "LINK_ECHO_CANCEL_SUPPORT")
    private static class EchoCancelSupportParam extends ParamEntity {
    }

    /**
     * Whether this device may run the mic link with echo cancellation (the server's device list).
     */
    public static Observable<ObjectResponse<EchoCancelSupportEntity>> fetchEchoCancelSupport() {
        // The request has no fields, so only its endpoint identifies it.
        return HttpRequests.send(new EchoCancelSupportParam(),
                new ObjectResponse<EchoCancelSupportEntity>(EchoCancelSupportEntity.class), null, (byte) 0);
    }

    @RequestConfig(builder = InkeDefaultURLBuilder.class, name = "AUDIO_LINK_END_SCORE")
    private static class AudioLinkEndScoreParam extends ParamEntity {
        String liveid;
        int uid;
        int liver_owner;
    }

    @RequestConfig(builder = InkeDefaultURLBuilder.class, name = "MULTI_LINK_END_SCORE")
    private static class MultiLinkEndScoreParam extends ParamEntity {
        String liveid;
        int uid;
        int liver_owner;
    }

    /**
     * What a guest gained on the mic of an audio room, once the link ended.
     */
    public static Observable<ObjectResponse<LinkEndGainEntity>> endAudioScore(HttpCallback<ObjectResponse<LinkEndGainEntity>> callback,
                                                                              String liveid, int uid, int liver_owner) {
        // Takes the callback as the first argument, unlike the getters above, which take it last.
        AudioLinkEndScoreParam param = new AudioLinkEndScoreParam();
        param.liveid = liveid;
        param.uid = uid;
        param.liver_owner = liver_owner;
        return HttpRequests.send(param, new ObjectResponse<LinkEndGainEntity>(LinkEndGainEntity.class), callback, (byte) 0);
    }

    /**
     * What a guest gained on the mic of a make-friend (multi-live) room, once the link ended.
     */
    public static Observable<ObjectResponse<LinkEndGainEntity>> endMultiLiveScore(HttpCallback<ObjectResponse<LinkEndGainEntity>> callback,
                                                                                  String liveid, int uid, int liver_owner) {
        // Same as endAudioScore except for the request class, and so for the endpoint it reaches.
        MultiLinkEndScoreParam param = new MultiLinkEndScoreParam();
        param.liveid = liveid;
        param.uid = uid;
        param.liver_owner = liver_owner;
        return HttpRequests.send(param, new ObjectResponse<LinkEndGainEntity>(LinkEndGainEntity.class), callback, (byte) 0);
    }

    @RequestConfig(builder = InkeDefaultURLBuilder.class, name = "AUDIO_LINK_USER_LIST")
    private static class AudioLinkListParam extends ParamEntity {
        String id;
    }

    /**
     * The users of an audio room's mic list (the host's link list dialog): who asked, with the
     * count of requests and of users online.
     */
    public static Observable<ObjectResponse<AudioLinkListModel>> fetchAudioLinkList(HttpCallback<ObjectResponse<AudioLinkListModel>> callback,
                                                                                  String liveId) {
        AudioLinkListParam param = new AudioLinkListParam();
        // The live id is sent in the field id.
        param.id = liveId;
        return HttpRequests.send(param, new ObjectResponse<AudioLinkListModel>(AudioLinkListModel.class), callback, (byte) 0);
    }

    @RequestConfig(builder = InkeDefaultURLBuilder.class, name = "AUDIO_LINK_FAST_RESPOND")
    private static class FastLinkRespondParam extends ParamEntity {
        int to_uid;
        int class_id;
        int agree;
        String liveid;
        String friend_rand_id;
    }

    /**
     * The host's answer (agree 1 / refuse 0) to a user's quick link request.
     */
    public static Observable<ObjectResponse<BaseModel>> respondFastLink(int to_uid, int class_id, int agree, String liveid,
                                                                        String friend_rand_id, HttpCallback<ObjectResponse<BaseModel>> callback) {
        // Each of the five arguments is copied one to one into the request, and the reply is read
        // only as a BaseModel.
        FastLinkRespondParam param = new FastLinkRespondParam();
        param.to_uid = to_uid;
        param.class_id = class_id;
        param.agree = agree;
        param.liveid = liveid;
        param.friend_rand_id = friend_rand_id;
        return HttpRequests.send(param, new ObjectResponse<BaseModel>(BaseModel.class), callback, (byte) 0);
    }
}
