/*
 * Supplies the room's ad list by forwarding requestAdsList straight to
 * LiveAdsNetManager.getLiveAds with the live id, leaving response checks and error handling to the
 * presenter.
 */
package com.quavatro.cyvozo.business.room.adsvideo.model;

import com.quavatro.cyvozo.business.room.adsvideo.AdsVideoContract;
import com.quavatro.cyvozo.business.room.adsvideo.LiveAdsNetManager;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 直播间广告资源数据的网络请求管理
 */
public class LiveAdsListNetModel implements AdsVideoContract.AdsListModel {

    @Override
    public Observable<ObjectResponse<LiveAdsListEntity>> requestAdsList(String liveid) {
        return LiveAdsNetManager.getLiveAds(liveid);
    }
}
