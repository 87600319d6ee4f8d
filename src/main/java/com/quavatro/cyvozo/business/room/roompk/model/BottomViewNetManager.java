/*
 * Builds the PK network requests. Each static method fills a param object and pairs it with a
 * response holder for the expected entity class. It then hands both to the shared HttpRequester
 * and returns the resulting Observable. The param class's @ApiEndpoint annotation names the URL
 * key and builder for each request. Reads use requestGet, while matching, cancelling, inviting and
 * answering invitations use requestPost, and their params set isPost. Every POST method reads the
 * room from the static PkDialogController.liveModel at call time, so that field should be set
 * first; otherwise liveid is left null.
 */
package com.quavatro.cyvozo.business.room.roompk.model;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKEnergyEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.RankingEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.business.room.roompk.manager.PkDialogController;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations.ApiEndpoint;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class BottomViewNetManager {

    /**
     * SelectAreaParam has no fields, so only its annotation shapes this GET.
     */
    public static Observable<ObjectResponse<SelectAreaEntity>> fetchSelectArea() {
        SelectAreaParam param = new SelectAreaParam();
        // The holder is created with the entity class that the response is typed to, here
        // SelectAreaEntity.
        ObjectResponse<SelectAreaEntity> rspInkeDefault = new ObjectResponse<>(SelectAreaEntity.class);
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext())
                .requestGet(param, rspInkeDefault, null, (byte) 0);
    }

    /**
     * This is the only param class declared above the methods, and it has no isPost, which matches
     * the requestGet call in fetchPkEnergy.
     */
    @ApiEndpoint(urlKey = "PK_ENERGY", urlBuilder = InkeDefaultURLBuilder.class)
    public static class PKEnergyParam extends ParamEntity {

    }

    public static Observable<ObjectResponse<PKEnergyEntity>> fetchPkEnergy() {
        PKEnergyParam param = new PKEnergyParam();
        ObjectResponse<PKEnergyEntity> rspInkeDefault = new ObjectResponse<>(PKEnergyEntity.class);
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext())
                .requestGet(param, rspInkeDefault, null, (byte) 0);
    }

    /**
     * date is stored in RankingParam.date unchecked, so a null date is not rejected here.
     */
    public static Observable<ObjectResponse<RankingEntity>> fetchRanking(String date) {
        RankingParam param = new RankingParam();
        param.date = date;
        ObjectResponse<RankingEntity> rspInkeDefault = new ObjectResponse<>(RankingEntity.class);
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext())
                .requestGet(param, rspInkeDefault, null, (byte) 0);
    }

    /**
     * Another field-less GET, returning InvitingFriendsEntity.
     */
    public static Observable<ObjectResponse<InvitingFriendsEntity>> fetchInvitingFriends() {
        InvitingFriendsParam param = new InvitingFriendsParam();
        ObjectResponse<InvitingFriendsEntity> rspInkeDefault = new ObjectResponse<>(InvitingFriendsEntity.class);
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext())
                .requestGet(param, rspInkeDefault, null, (byte) 0);
    }

    /**
     * areaid and the current room's liveid are copied into the param before the call, so a later
     * change to PkDialogController.liveModel does not alter a request already built.
     */
    public static Observable<ObjectResponse<BaseModel>> startMatching(int areaid) {
        MatchingParam param = new MatchingParam();
        param.areaid = areaid;
        // With no room set, the POST is still built, with liveid null.
        LiveModel liveModel = PkDialogController.liveModel;
        if (liveModel != null) {
            param.liveid = liveModel.id;
        }

        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext())
                .requestPost(param, new ObjectResponse<>(BaseModel.class), null, (byte) 0);
    }

    /**
     * Only the room's liveid is filled; cancelling takes no area or user id.
     */
    public static Observable<ObjectResponse<BaseModel>> cancelMatching() {
        CancelMatchingParam param = new CancelMatchingParam();
        LiveModel liveModel = PkDialogController.liveModel;
        if (liveModel != null) {
            param.liveid = liveModel.id;
        }

        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext())
                .requestPost(param, new ObjectResponse<>(BaseModel.class), null, (byte) 0);
    }

    /**
     * Unlike the other POSTs, the holder here is a JsonEntityCallback, which maps the whole body
     * onto InvitingFriendEntity. Callers read the result with getEntity() rather than from an
     * ObjectResponse.
     */
    public static Observable<JsonEntityCallback<InvitingFriendEntity>> inviteFriend(int invitee_id) {
        InvitingFriendParam param = new InvitingFriendParam();
        param.invitee_id = invitee_id;
        LiveModel liveModel = PkDialogController.liveModel;
        if (liveModel != null) {
            param.liveid = liveModel.id;
        }
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext())
                .requestPost(param, new JsonEntityCallback<>(InvitingFriendEntity.class), null, (byte) 0);
    }

    /**
     * refuseInviting and acceptInviting fill the same two fields, inviter_id and liveid, and
     * differ only in the endpoint named on their param class.
     */
    public static Observable<ObjectResponse<BaseModel>> refuseInviting(int inviter_id) {
        RefuseInvitingParam param = new RefuseInvitingParam();
        param.inviter_id = inviter_id;
        LiveModel liveModel = PkDialogController.liveModel;
        if (liveModel != null) {
            param.liveid = liveModel.id;
        }

        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext())
                .requestPost(param, new ObjectResponse<>(BaseModel.class), null, (byte) 0);
    }

    public static Observable<ObjectResponse<BaseModel>> acceptInviting(int inviter_id) {
        AcceptInvitingParam param = new AcceptInvitingParam();
        param.inviter_id = inviter_id;
        LiveModel liveModel = PkDialogController.liveModel;
        if (liveModel != null) {
            param.liveid = liveModel.id;
        }

        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext())
                .requestPost(param, new ObjectResponse<>(BaseModel.class), null, (byte) 0);
    }

    @ApiEndpoint(urlKey = "LIVE_PLAY_PK_API_INDEX", urlBuilder = InkeDefaultURLBuilder.class)
    public static class SelectAreaParam extends ParamEntity {}

    @ApiEndpoint(urlKey = "LIVE_PLAY_PK_API_RANK_LIST", urlBuilder = InkeDefaultURLBuilder.class)
    public static class RankingParam extends ParamEntity {
        public String date;
    }

    @ApiEndpoint(urlKey = "LIVE_PLAY_PK_API_FRIEND", urlBuilder = InkeDefaultURLBuilder.class)
    public static class InvitingFriendsParam extends ParamEntity {
    }

    /**
     * Fields of the POST params are package-private and are filled by the matching methods above.
     */
    @ApiEndpoint(urlKey = "LIVE_PLAY_PK_EVENT_MATCH", urlBuilder = InkeDefaultURLBuilder.class, isPost = true)
    public static class MatchingParam extends ParamEntity {
        int areaid;
        String liveid;
    }

    @ApiEndpoint(urlKey = "LIVE_PLAY_PK_EVENT_CANCEL_MATCH", urlBuilder = InkeDefaultURLBuilder.class, isPost = true)
    public static class CancelMatchingParam extends ParamEntity {
        String liveid;
    }

    /**
     * This param carries invitee_id, whereas the two answer params below carry inviter_id.
     */
    @ApiEndpoint(urlKey = "LIVE_PLAY_PK_EVENT_INVITE", urlBuilder = InkeDefaultURLBuilder.class, isPost = true)
    public static class InvitingFriendParam extends ParamEntity {

        int invitee_id;
        String liveid;
    }


    @ApiEndpoint(urlKey = "LIVE_PLAY_PK_EVENT_REFUSE_INVITE", urlBuilder = InkeDefaultURLBuilder.class, isPost = true)
    public static class RefuseInvitingParam extends ParamEntity {
        int inviter_id;
        String liveid;
    }


    @ApiEndpoint(urlKey = "LIVE_PLAY_PK_EVENT_ACCEPT_INVITE", urlBuilder = InkeDefaultURLBuilder.class, isPost = true)
    public static class AcceptInvitingParam extends ParamEntity {

        int inviter_id;
        String liveid;
    }


}
