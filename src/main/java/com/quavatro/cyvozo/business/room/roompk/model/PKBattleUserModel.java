/*
 * Keeps the blue and red PK users of a window and turns follow and unfollow actions on either one
 * into RoomPkNetManager calls by uid. While the needed user is unset, an action returns
 * Observable.empty(), which completes without emitting anything.
 */
package com.quavatro.cyvozo.business.room.roompk.model;

import com.quavatro.cyvozo.business.room.roompk.contract.PkWindowContract.PkWindowModel;
import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;
import com.quavatro.cyvozo.business.room.roompk.manager.RoomPkNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class PKBattleUserModel implements PkWindowModel {
    private boolean host;

    private PKUserInfo blueUser;
    private PKUserInfo redUser;

    private LiveModel liveModel;


    public PKBattleUserModel(LiveModel liveModel, boolean isMy) {
        super();
        this.liveModel = liveModel;
        this.host = isMy;

    }

    /**
     * Ignored unless both users are given; initModel prepares them with the host flag and room
     * before they are stored.
     */
    @Override
    public void setPkUsers(PKUserInfo blue, PKUserInfo red) {
        if (null != blue && null != red) {
            PKUserInfo.initModel(blue, red, this.host, this.liveModel);

            this.blueUser = blue;
            this.redUser = red;
        }
    }

    @Override
    public PKUserInfo getSelfUser() {
        return blueUser;
    }

    @Override
    public PKUserInfo getOpponentUser() {
        return redUser;
    }

    /**
     * Follows the blue user; requestEnd follows the red one.
     */
    @Override
    public Observable<ObjectResponse<BaseModel>> requestStart() {
        if (blueUser == null) {
            return Observable.empty();
        }
        return RoomPkNetManager.followUser(blueUser.getUid());
    }

    @Override
    public Observable<ObjectResponse<BaseModel>> requestEnd() {
        if (redUser == null) {
            return Observable.empty();
        }
        return RoomPkNetManager.followUser(redUser.getUid());
    }

    /**
     * Unfollows the blue user; requestMatch unfollows the red one.
     */
    @Override
    public Observable<ObjectResponse<BaseModel>> requestBreak() {
        if (this.blueUser == null) {
            return Observable.empty();
        }
        return RoomPkNetManager.unfollowUser(blueUser.getUid());
    }

    @Override
    public Observable<ObjectResponse<BaseModel>> requestMatch() {
        if (this.redUser == null) {
            return Observable.empty();
        }
        return RoomPkNetManager.unfollowUser(redUser.getUid());
    }

    @Override
    public LiveModel getLiveModel() {
        return liveModel;
    }

}
