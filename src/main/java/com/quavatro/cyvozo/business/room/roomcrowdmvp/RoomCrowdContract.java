/*
 * Declares both sides of a room's user list: a Model that returns one page of a room's users as an
 * Observable, and a View2 that receives first or later pages.
 */
package com.quavatro.cyvozo.business.room.roomcrowdmvp;

import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

import rx.Observable;

public interface RoomCrowdContract {
    interface Model {
        Observable<LiveUsersResultModel> loadUsers(String id, int index, int count);
    }

    interface View2{
        void showFirstPage(ArrayList<UserModel> datas);

        void showMorePage(ArrayList<UserModel> datas);
    }
}
