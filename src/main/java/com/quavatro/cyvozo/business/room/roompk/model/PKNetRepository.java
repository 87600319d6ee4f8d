/*
 * Lazily created singleton that forwards every PK request to BottomViewNetManager and holds one
 * piece of shared state: the inviter id. Most forwarding methods are static but are also reached
 * through getInstance(), so they never touch the instance. inviterId, written by setInviterId and
 * read by getInviterId, is the only state shared by every caller.
 */
package com.quavatro.cyvozo.business.room.roompk.model;

import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKEnergyEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.RankingEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class PKNetRepository {

    /**
     * volatile lets the double-checked lock in getInstance hand a fully built instance to threads
     * that skip the synchronized block.
     */
    private static volatile PKNetRepository instance = null;

    /**
     * This is a plain int that is 0 until setInviterId runs, and its reads and writes are not
     * synchronized.
     */
    private int inviterId;

    public static PKNetRepository getInstance() {
        if (null == instance) {
            synchronized (PKNetRepository.class) {
                if (null == instance) {
                    instance = new PKNetRepository();
                }
            }
        }
        return instance;
    }

    public Observable<ObjectResponse<SelectAreaEntity>> fetchSelectArea() {
        return BottomViewNetManager.fetchSelectArea();
    }

    public Observable<ObjectResponse<PKEnergyEntity>> fetchPkEnergy() {
        return BottomViewNetManager.fetchPkEnergy();
    }

    public static Observable<ObjectResponse<RankingEntity>> fetchRanking(String date) {
        return BottomViewNetManager.fetchRanking(date);
    }

    public static Observable<ObjectResponse<InvitingFriendsEntity>> fetchInvitingFriends() {
        return BottomViewNetManager.fetchInvitingFriends();
    }

    public static Observable<ObjectResponse<BaseModel>> startMatching(int areaid) {
        return BottomViewNetManager.startMatching(areaid);
    }

    public static Observable<ObjectResponse<BaseModel>> cancelMatching() {
        return BottomViewNetManager.cancelMatching();
    }

    public static Observable<JsonEntityCallback<InvitingFriendEntity>> inviteFriend(int invitee_id) {
        return BottomViewNetManager.inviteFriend(invitee_id);
    }

    /**
     * The argument is sent as the refusal's inviter_id.
     */
    public static Observable<ObjectResponse<BaseModel>> refuseInviting(int invitee_id) {
        return BottomViewNetManager.refuseInviting(invitee_id);
    }

    public static Observable<ObjectResponse<BaseModel>> acceptInviting(int inviter_id) {
        return BottomViewNetManager.acceptInviting(inviter_id);
    }

    public void setInviterId(int inviterId) {
        this.inviterId = inviterId;
    }

    public int getInviterId() {
        return this.inviterId;
    }


}
