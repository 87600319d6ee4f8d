/*
 * Supplies the share-side operations: the finish-play and share-record requests are forwarded to
 * LiveAdsNetManager, while uploadShortCutPic does no network work and only writes a bitmap to
 * disk, emitting the file path when the write succeeds so a caller can chain the actual upload.
 */
package com.quavatro.cyvozo.business.room.adsvideo.model;

import android.graphics.Bitmap;

import com.cyvozo.gift.util.BitmapUtils;
import com.quavatro.cyvozo.business.room.adsvideo.AdsVideoContract;
import com.quavatro.cyvozo.business.room.adsvideo.LiveAdsNetManager;
import com.quavatro.cyvozo.business.room.adsvideo.entity.FinishPlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.ShortCutEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.functions.Func1;

/**
 * 广告小视频请求分享数据的网络请求管理
 */
public class AdsShortCutNetModel implements AdsVideoContract.AdsActionModel {

    @Override
    public Observable<ObjectResponse<FinishPlayAdsEntity>> requestFinishPlayAds(String liveid, String task_id) {
        return LiveAdsNetManager.finishPlayAds(liveid, task_id);
    }

    @Override
    public Observable uploadShortCutPic(final String filePath, final Bitmap bitmap) {
        // The save sits inside filter on Observable.just, so it runs only when the result is
        // subscribed, on whichever thread that happens; a failed save drops the path and the
        // stream completes empty.
        return Observable.just(filePath)
                .filter(new Func1() {
                    Boolean saveAndRecycle(String filePath) {
                        boolean result = BitmapUtils.saveBitmap(filePath, bitmap);
                        // The bitmap is recycled whatever saveBitmap returned, so the caller must
                        // not draw or reuse it after subscribing.
                        if (BitmapUtils.isValidBitmap(bitmap) && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        return result;
                    }

                    @Override
                    public Object call(Object filePath) {
                        return saveAndRecycle((String) filePath);
                    }

                });
    }


    @Override
    public Observable<ObjectResponse<ShortCutEntity>> requestShortCutAds(String task_id, String liveid, int uid, String pic_url) {
        return LiveAdsNetManager.shortCut(task_id, liveid, uid, pic_url);
    }

}
