/*
 * Serves the notify page API by passing the first-page request to
 * UserNotifyModelImpl.notifyRecent.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.account.NotifyContract;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyRecentResultModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class UserNotifyModel implements NotifyContract.NotifyPageApi {
    @Override
    public Observable<ObjectResponse<NotifyRecentResultModel>> reqFirstPage(int start, int count) {
        // The identity map returns each response unchanged, and start and count are forwarded
        // without any range check.
        return UserNotifyModelImpl.notifyRecent(start, count).map(rsp -> rsp);
    }


}
