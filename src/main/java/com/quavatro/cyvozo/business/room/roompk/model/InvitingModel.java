/*
 * Exposes the friend list, invite and PK energy requests of PKNetRepository, each switched with
 * observeOn to the Android main thread before callers subscribe.
 */
package com.quavatro.cyvozo.business.room.roompk.model;

import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKEnergyEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class InvitingModel {

    public Observable<ObjectResponse<InvitingFriendsEntity>> fetchInvitingFriends() {
        return PKNetRepository.getInstance()
                .fetchInvitingFriends()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits a JsonEntityCallback instead of an ObjectResponse. Read the parsed
     * InvitingFriendEntity through getEntity(), which stays null if the body could not be parsed.
     */
    public Observable<JsonEntityCallback<InvitingFriendEntity>> inviteFriend(int invitee_id) {
        return PKNetRepository.getInstance()
                .inviteFriend(invitee_id)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ObjectResponse<PKEnergyEntity>> fetchPkEnergy() {
        return PKNetRepository.getInstance()
                .fetchPkEnergy()
                .observeOn(AndroidSchedulers.mainThread());
    }
}
