/*
 * Groups the MVP contracts for in-room ad videos. Models return RxJava Observables of
 * ObjectResponse-wrapped entities, presenters start the requests, and views receive the results.
 * The list flow pairs AdsListPresenter, AdsListModel.requestAdsList and AdsListView. Playback
 * pairs AdsPresenter with AdsPlayModel for start, red reward and close, and its views get the
 * presenter through setPresenter. AdsActionModel covers finishing, shortcut reporting and picture
 * upload, and its entity types match FinishPlayAdsView and AdsShareView.
 */
package com.quavatro.cyvozo.business.room.adsvideo;

import android.graphics.Bitmap;

import com.quavatro.cyvozo.business.room.adsvideo.entity.ClosePlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.FinishPlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.GetRedEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.ShortCutEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.StartPlayAdsEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * AdsVideo MVP VU/Model/P
 */
public interface AdsVideoContract {

    interface AdsListModel {
        /**
         * Keyed by live id; the Observable's response wraps the whole ad list.
         */
        Observable<ObjectResponse<LiveAdsListEntity>> requestAdsList(String liveid);
    }

    interface AdsListPresenter {
        void loadAdsList();// 加载广告列表

        /**
         * Takes a uid string instead of the live id that loadAdsList works from.
         */
        void loadAdsListFor(String uid);
    }

    interface AdsListView {
        void showLoading();

        void setLiveAdsList(LiveAdsListEntity entity);// 数据

        void setNoData();// 数据为空

        void setPresenter(AdsListPresenter presenter);// 设置 presenter

        void showTask(LiveAdsListEntity.TasksBean task);

        int getVideoTime();
    }

    interface AdsActionModel {
        Observable<ObjectResponse<FinishPlayAdsEntity>> requestFinishPlayAds(String liveid, String task_id);

        /**
         * Parameter order starts with task_id, not liveid, matching LiveAdsNetManager.shortCut;
         * uid is an int.
         */
        Observable<ObjectResponse<ShortCutEntity>> requestShortCutAds(String task_id, String liveid, int uid, String picurl);

        /**
         * Returns an untyped Observable, so subscribers receive plain Object items.
         */
        Observable uploadShortCutPic(String liveid, Bitmap bitmap);
    }

    interface AdsPlayModel {
        Observable<ObjectResponse<StartPlayAdsEntity>> requestStartPlayAds(String liveid, String task_id);

        Observable<ObjectResponse<GetRedEntity>> requestGetRedReward(String liveid, String task_id, String r_id);

        Observable<ObjectResponse<ClosePlayAdsEntity>> requestClosePlayAds(String liveid, String task_id);
    }

    interface FinishPlayAdsView {
        void showFinishPlayAds(FinishPlayAdsEntity entity);

        void showFinishError(String error);
    }

    interface StartPlayAdsView {
        void setStartPlayAds(StartPlayAdsEntity entity); // 开始播放广告

        /**
         * StartPlayAdsView, ClosePlayAdsView and GetRedAdsView all take an AdsPresenter, so one
         * presenter can serve all three.
         */
        void setPresenter(AdsPresenter presenter);
    }

    interface ClosePlayAdsView {
        void showClosePlayAds(ClosePlayAdsEntity entity);

        void setPresenter(AdsPresenter presenter);
    }

    interface GetRedAdsView {
        void showRedReward(GetRedEntity entity);

        void setPresenter(AdsPresenter presenter);
    }

    interface AdsShareView {
        void showShareInfo(String liveid, String task_id);

        /**
         * Carries the same live id, uid and url values that requestShortCutAds accepts.
         */
        void showShareResult(String result, String liveid, int uid, String url);

        void showShareImage(Bitmap image);
    }

    interface AdsPresenter {
        /**
         * Mirrors AdsPlayModel one to one but returns void, so results reach the views rather than
         * the caller.
         */
        void startPlayAds(String liveid, String task_id); // 开始广告播放

        void getRedReward(String liveid, String task_id, String r_id); // 获取红包

        void closePlayAds(String liveid, String task_id);
    }
}
