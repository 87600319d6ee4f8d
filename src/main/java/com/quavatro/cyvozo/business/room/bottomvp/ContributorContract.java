/*
 * Groups the roles of the contributor list. ContributorView holds, refreshes and pages the list;
 * ContributorCallback hears when each load starts and ends; ContributorApi fetches one page as an
 * Observable wrapped in ObjectResponse.
 */
package com.quavatro.cyvozo.business.room.bottomvp;

import com.quavatro.cyvozo.business.room.bottomvp.entity.ContributorItemModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import rx.Observable;

/**
 * The contributor list of the room's bottom panel: its view, presenter and data source.
 */
public interface ContributorContract {

    interface ContributorCallback {
        void onLoadStart();

        void onLoadEnd();
    }

    interface ContributorView {
        void setCallback(ContributorCallback callback);

        ArrayList<ContributorItemModel.ContributionsBean> getContributions2();

        boolean hasMore();

        void refresh();

        void loadMore();

        void setLiveModel(LiveModel liveModel);
    }

    interface ContributorApi {
        /**
         * Pages by offset: start is where the page begins and count is how many entries to return,
         * for user uid in live liveid.
         */
        Observable<ObjectResponse<ContributorItemModel>> requestContributors(int uid, String liveid, int start, int count);
    }
}
