/*
 * Contract for a room crowd list: the view either replaces its user list or appends a page, and
 * the model returns Rx observables of paged or recorded-room users.
 */
package com.quavatro.cyvozo.business.room.roomcrowdmvp;

import com.quavatro.cyvozo.business.room.entity.live.LiveRecordUsersModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

import rx.Observable;

public interface CrowdContract {
    interface CrowdView {
        void showUsers(ArrayList<UserModel> users);

        void appendUsers(ArrayList<UserModel> users);
    }

    interface CrowdModel {
        Observable<LiveUsersResultModel> loadUsers(String roomID, int start, int limit);

        Observable<LiveRecordUsersModel> loadRecordUsers(String roomID);
    }
}
