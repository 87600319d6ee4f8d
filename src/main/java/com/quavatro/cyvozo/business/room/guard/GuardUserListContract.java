/*
 * Declares the contract for a paged guard user list. The API fetches one page for a page index and
 * type. The presenter loads pages, and the view receives either the list data or an error message.
 */
package com.quavatro.cyvozo.business.room.guard;

import com.quavatro.cyvozo.business.room.guard.entity.GuardUserListDataEntity;
import com.quavatro.cyvozo.business.room.guard.entity.GuardUserListServerEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 守护用户列表 Contract
 */
public interface GuardUserListContract {

    interface GuardUserListApi {
        /**
         * Takes both a page index and a type, so each page request is scoped to one guard type.
         */
        Observable<ObjectResponse<GuardUserListServerEntity>> fetchUserList(int userPage, int type);
    }

    interface GuardUserListPresenter {
        void start();

        /**
         * The presenter's page call takes only the type, so the presenter must track the current
         * page index itself before calling fetchUserList.
         */
        void loadPage(int type);
    }

    interface GuardUserListView {
        void showUserList(GuardUserListDataEntity data);
        void showError(String errMsg);
    }
}
