/*
 * Declares a view that receives lists of notify user models and a paging API. The view's
 * onDataLoaded also gets a hasMore flag. The API emits a wrapped recent result for a given offset
 * and page size.
 */
package com.quavatro.cyvozo.business.user.account;

import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyRecentResultModel;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyUserModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import rx.Observable;

public interface NotifyContract {


    interface NotifyListView {
        void setData(ArrayList<NotifyUserModel> data);

        void onDataLoaded(ArrayList<NotifyUserModel> data, boolean hasMore);
    }

    interface NotifyPageApi {
        Observable<ObjectResponse<NotifyRecentResultModel>> reqFirstPage(int offset, int pageSize);
    }
}
