/*
 * Requests pages of the PK ranking for liver_uid from a PKRankingRepository that the presenter
 * creates itself. Each page's rank_list goes to a PkRankingContract.RankingCallback on the main
 * thread. The first-page and next-page requests are identical; they differ only in which callback
 * receives a non-null result.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.room.roompk.contract.PkRankingContract;
import com.quavatro.cyvozo.business.room.roompk.model.PKRankingRepository;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import rx.android.schedulers.AndroidSchedulers;

public class RoomPKRankListPresenter {

    private PkRankingContract.RankingCallback view;
    private PkRankingContract.RankingSource model;

    public RoomPKRankListPresenter(PkRankingContract.RankingCallback view) {
        this.view = view;
        model = new PKRankingRepository();
    }

    /**
     * A null page is reported as onRankingLoaded(null); otherwise the page's rank_list goes to
     * onRankingLoaded. Subscriptions are not kept, so a request cannot be cancelled from here.
     */
    public void loadFirstPage(int liver_uid, final int start, final int count) {
        model.loadRanking(liver_uid, start, count)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("RoomPKRankListPresenter -> reqFirstPage") {
                    @Override
                    public void onNext(Object pkRsp) {
                        handleResult((PKRankingListModel)pkRsp);
                    }
                    public void handleResult(PKRankingListModel datas){
                        if(datas == null){
                            view.onRankingLoaded(null);
                        } else {
                            view.onRankingLoaded(datas.rank_list);
                }
                    }
                });
    }

    /**
     * A non-null page goes to onRankingRefreshed, but a null page still goes to
     * onRankingLoaded(null), the same call the first-page path makes.
     */
    public void loadMorePage(int liver_uid, int start, int count) {
        model.loadRanking(liver_uid, start, count)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("RoomPKRankListPresenter -> reqMorePage") {
                    @Override
                    public void onNext(Object pkRsp) {
                        handleResult((PKRankingListModel)pkRsp);
                    }
                    public void handleResult(PKRankingListModel datas){
                        if(datas == null){
                            view.onRankingLoaded(null);
                        } else {
                            view.onRankingRefreshed(datas.rank_list);
                        }
                    }
                });
    }

}
