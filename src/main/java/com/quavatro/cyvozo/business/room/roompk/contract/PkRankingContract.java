/*
 * Declares the ranking data source and its callback. RankingSource loads a PKRankingListModel by
 * page index, page size and circle id, and RankingCallback receives loaded or refreshed pages as
 * ArrayLists of PKModel.
 */
package com.quavatro.cyvozo.business.room.roompk.contract;

import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;

import java.util.ArrayList;

import rx.Observable;

public interface PkRankingContract {
    /**
     * 其实Model层, 可简化成Source层
     */
    public interface RankingSource {
        public Observable<PKRankingListModel> loadRanking(int pageIndex, int pageSize, int circleId);
    }

    /**
     * presenter通知change
     */
    public interface RankingCallback {
        public void onRankingLoaded(ArrayList<PKRankingListModel.PKModel> data);
        public void onRankingRefreshed(ArrayList<PKRankingListModel.PKModel> data);
    }
}
