/*
 * Fetches the PK ranking for a date and a user's relation data, delivering both on the Android
 * main thread. The ranking goes through PKNetRepository, while the relation request calls
 * RoomPkNetManager directly.
 */
package com.quavatro.cyvozo.business.room.roompk.model;

import com.quavatro.cyvozo.business.room.roompk.entity.RankingEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.UserRelationEntity;
import com.quavatro.cyvozo.business.room.roompk.manager.RoomPkNetManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class RankingModel {

    public Observable<ObjectResponse<RankingEntity>> fetchRanking(String date) {
        // fetchRanking is static, so the getInstance() receiver is not used.
        return PKNetRepository.getInstance().fetchRanking(date)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ObjectResponse<UserRelationEntity>> fetchUserRelation(int uid) {
        return RoomPkNetManager.getUserRelations(uid)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
