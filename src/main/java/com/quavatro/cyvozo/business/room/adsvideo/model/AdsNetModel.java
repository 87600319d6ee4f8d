/*
 * Supplies the play-dialog requests for the ad video feature by forwarding each call to the
 * matching static LiveAdsNetManager method with its arguments unchanged, so presenters receive the
 * manager's Observable of ObjectResponse directly and do all success checks and threading
 * themselves.
 */
package com.quavatro.cyvozo.business.room.adsvideo.model;

import com.quavatro.cyvozo.business.room.adsvideo.AdsVideoContract;
import com.quavatro.cyvozo.business.room.adsvideo.LiveAdsNetManager;
import com.quavatro.cyvozo.business.room.adsvideo.entity.ClosePlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.GetRedEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.StartPlayAdsEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 广告小视频请求红包receive数据的网络请求管理
 */
public class AdsNetModel implements AdsVideoContract.AdsPlayModel {

    @Override
    public Observable<ObjectResponse<GetRedEntity>> requestGetRedReward(String liveid, String task_id, String r_id) {
        // The reward request also carries r_id, unlike the start and close requests, which take
        // only liveid and task_id.
        return LiveAdsNetManager.getRedReward(liveid, task_id, r_id);
    }

    @Override
    public Observable<ObjectResponse<StartPlayAdsEntity>> requestStartPlayAds(String liveid, String task_id) {
        return LiveAdsNetManager.startPlayAds(liveid, task_id);
    }

    @Override
    public Observable<ObjectResponse<ClosePlayAdsEntity>> requestClosePlayAds(String liveid, String task_id) {
        return LiveAdsNetManager.closePlayAds(liveid, task_id);
    }

}
