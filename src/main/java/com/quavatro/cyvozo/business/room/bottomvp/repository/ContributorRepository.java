/*
 * Implements ContributorApi by passing requestContributors straight to BottommvpNetManager and
 * returning its Observable; ContributorPresenter supplies start as the offset and count as the
 * page size.
 */
package com.quavatro.cyvozo.business.room.bottomvp.repository;

import com.quavatro.cyvozo.business.room.bottomvp.BottommvpNetManager;
import com.quavatro.cyvozo.business.room.bottomvp.ContributorContract;
import com.quavatro.cyvozo.business.room.bottomvp.entity.ContributorItemModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class ContributorRepository implements ContributorContract.ContributorApi {

    @Override
    public Observable<ObjectResponse<ContributorItemModel>> requestContributors(int uid, String liveid, int start, int count) {
        return BottommvpNetManager.requestContributors(uid, liveid, start, count);
    }
}
