/*
 * Loads rank medal entries for a set of ids and passes them to a RankDanView. The ids are joined
 * into one comma-separated string for RoomPkNetManager, and results are delivered on the Android
 * main thread. Empty or failed responses are ignored without notifying the view.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.roompk.entity.PKRankingEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKRankingMedalEntity;
import com.quavatro.cyvozo.business.room.roompk.manager.RoomPkNetManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RankDanPresenter {
    private RankDanView view;

    public RankDanPresenter(RankDanView view){
        this.view = view;
    }

    /**
     * The separator is added before every id after the first, so ids 3, 7, 9 become "3,7,9". The
     * subscription is not stored, so it cannot be cancelled from here.
     */
    public void fetchRankDan(int... ids){
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i < ids.length; i ++){
            if(i > 0)
                sb.append(",");
            sb.append(ids[i]);
        }

        RoomPkNetManager.getRankDanInfoList(sb.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ObjectResponse<PKRankingEntity>>() {
                    public void onCompleted() {
                    }

                    // Errors are swallowed, and the view keeps its previous content.
                    public void onError(Throwable e) {
                    }

                    public void onNext(ObjectResponse<PKRankingEntity> pkRankingEntityRspInkeDefault) {
                        handleResponse(pkRankingEntityRspInkeDefault);
                    }

                    public void handleResponse(ObjectResponse<PKRankingEntity> response) {
                        // The view is only called with a non-empty medal list, so it never has to
                        // handle an empty result.
                        if (view == null || response == null || response.getData() == null
                                || CollectionUtils.isEmpty(response.getData().getData())){
                            return;
                        }
                        view.setupRankDanView(response.getData().getData());
                    }
                });
    }

    public interface RankDanView {

        void setupRankDanView(List<PKRankingMedalEntity> pkRankingMedalEntities);
    }
}
