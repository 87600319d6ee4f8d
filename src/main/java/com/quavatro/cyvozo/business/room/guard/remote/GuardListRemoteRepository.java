/*
 * Supplies the guard list request to GuardListPresenter by forwarding the creator id and cursor
 * unchanged to GuardNetManager.getGuardUserList.
 */
package com.quavatro.cyvozo.business.room.guard.remote;

import com.quavatro.cyvozo.business.room.guard.GuardUserListContract;
import com.quavatro.cyvozo.business.room.guard.entity.GuardUserListServerEntity;
import com.quavatro.cyvozo.business.room.guard.manager.GuardNetManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 守护列表的后台接口
 */

public class GuardListRemoteRepository implements GuardUserListContract.GuardUserListApi {

    /** 获取守护列表内容 */
    @Override
    public Observable<ObjectResponse<GuardUserListServerEntity>> fetchUserList(int puid, int cursor) {
        return GuardNetManager.getGuardUserList(puid, cursor);
    }
}
