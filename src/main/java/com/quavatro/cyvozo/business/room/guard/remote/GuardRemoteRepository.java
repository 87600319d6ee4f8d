/*
 * Backs GuardBuyPresenter with three requests, each forwarded unchanged to GuardNetManager: load
 * the purchase page, fetch a purchase id for a plan, and buy the plan with that id. The presenter
 * always calls fetchBuyId first and passes the returned id to buyGuard.
 */
package com.quavatro.cyvozo.business.room.guard.remote;

import com.quavatro.cyvozo.business.room.guard.GuardBuyContract;
import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyIDEntity;
import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyServerEntity;
import com.quavatro.cyvozo.business.room.guard.manager.GuardNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 守护购买类接口
 */
public class GuardRemoteRepository implements GuardBuyContract.GuardBuyApi {

    /** 获取守护信息接口 */
    @Override
    public Observable<ObjectResponse<GuardBuyServerEntity>> getBuyServerInfo(int puid) {
        return GuardNetManager.getGuardBuyPage(puid);
    }

    /** 获取守护的id（真实支付的时候需要） */
    @Override
    public Observable<ObjectResponse<GuardBuyIDEntity>> fetchBuyId(int guardid) {
        // guardid is the server plan id (50, 100 or 300 as mapped by the purchase dialog).
        return GuardNetManager.getGuardBuyId(guardid);
    }

    /** 购买守护 */
    @Override
    public Observable<ObjectResponse<BaseModel>> buyGuard(int guardid, String id, int puid, String live_id) {
        // id must be the value returned by fetchBuyId for the same guardid.
        return GuardNetManager.buyGuard(guardid, id, puid, live_id);
    }

}
