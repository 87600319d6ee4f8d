/*
 * Loads one page of the PK ranking for liver_uid, count entries from start, and unwraps each
 * response to its PKRankingListModel.
 */
package com.quavatro.cyvozo.business.room.roompk.model;

import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.room.roompk.contract.PkRankingContract.RankingSource;
import com.quavatro.cyvozo.business.room.roompk.manager.RoomPkNetManager;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PKRankingRepository implements RankingSource {

    @Override
    public Observable<PKRankingListModel> loadRanking(int liver_uid, final int start, final int count) {
        return RoomPkNetManager.getPkRankingListNoCallback(liver_uid, start, count)
                .observeOn(Schedulers.computation())
                .map(inkeDefault -> {
                    // A failed response or one with no data becomes null rather than an error, so
                    // subscribers must null-check. This mapping runs on the computation scheduler.
                    if (inkeDefault != null && inkeDefault.isSuccess() && inkeDefault.getData() != null) {
                        PKRankingListModel pModel = inkeDefault.getData();
                        return pModel;
                    }
                    return null;
                });
    }
}
