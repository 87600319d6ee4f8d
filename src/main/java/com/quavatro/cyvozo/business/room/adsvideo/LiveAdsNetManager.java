/*
 * Builds the ad-video HTTP GET requests. Each static method fills a ParamEntity subclass whose
 * ApiEndpoint annotation names the URL key. It then passes that object to HttpRequester with an
 * ObjectResponse typed to the expected entity, and returns the resulting Observable to the caller.
 * The nested param classes carry the request values; their package-private fields are filled only
 * by the factory methods here.
 */
package com.quavatro.cyvozo.business.room.adsvideo;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.adsvideo.entity.ClosePlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.FinishPlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.GetRedEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.ShortCutEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.StartPlayAdsEntity;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 广告网络接口管理类，统一入口
 */
public class LiveAdsNetManager {
    public static Observable<ObjectResponse<LiveAdsListEntity>> getLiveAds(String liveid) {
        LiveAdsListParam param = new LiveAdsListParam();
        param.liveid = liveid;
        // HttpRequester is given the application context from ResourceUtils, not a caller's
        // context. The ObjectResponse is built with the entity class expected in the reply.
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext()).requestGet(param, new ObjectResponse<LiveAdsListEntity>(LiveAdsListEntity.class), null, (byte) 0);
    }

    /**
     * Same pattern as getLiveAds; the endpoint comes from StartPlayLiveAdsParam's key,
     * BUSINESS_VIDEO_CLICK.
     */
    public static Observable<ObjectResponse<StartPlayAdsEntity>> startPlayAds(String liveid, String task_id) {
        StartPlayLiveAdsParam param = new StartPlayLiveAdsParam();
        param.liveid = liveid;
        param.task_id = task_id;
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext()).requestGet(param, new ObjectResponse<StartPlayAdsEntity>(StartPlayAdsEntity.class), null, (byte) 0);
    }

    /**
     * Uses the BUSINESS_VIDEO_END key; closePlayAds below differs only in param class and
     * BUSINESS_VIDEO_CLOSE.
     */
    public static Observable<ObjectResponse<FinishPlayAdsEntity>> finishPlayAds(String liveid, String task_id) {
        FinishPlayLiveAdsParam param = new FinishPlayLiveAdsParam();
        param.liveid = liveid;
        param.task_id = task_id;
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext()).requestGet(param, new ObjectResponse<FinishPlayAdsEntity>(FinishPlayAdsEntity.class), null, (byte) 0);
    }

    public static Observable<ObjectResponse<ClosePlayAdsEntity>> closePlayAds(String liveid, String task_id) {
        ClosePlayLiveAdsParam param = new ClosePlayLiveAdsParam();
        param.liveid = liveid;
        param.task_id = task_id;
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext()).requestGet(param, new ObjectResponse<ClosePlayAdsEntity>(ClosePlayAdsEntity.class), null, (byte) 0);
    }

    /**
     * r_id is passed through unchanged next to the live and task ids, on the BUSINESS_GET_REWARDS
     * key.
     */
    public static Observable<ObjectResponse<GetRedEntity>> getRedReward(String liveid, String task_id, String r_id) {
        GetRedParam param = new GetRedParam();
        param.liveid = liveid;
        param.task_id = task_id;
        param.r_id = r_id;
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext()).requestGet(param, new ObjectResponse<GetRedEntity>(GetRedEntity.class), null, (byte) 0);
    }

    /**
     * Takes task_id first and uid as an int, unlike the liveid-first methods above;
     * AdsActionModel.requestShortCutAds keeps the same order.
     */
    public static Observable<ObjectResponse<ShortCutEntity>> shortCut(String task_id, String liveid, int uid, String pic_url) {
        ShortCutParam param = new ShortCutParam();
        param.task_id = task_id;
        param.uid = uid;
        param.liveid = liveid;
        param.pic_url = pic_url;
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext()).requestGet(param, new ObjectResponse<ShortCutEntity>(ShortCutEntity.class), null, (byte) 0);
    }

    /**
     * urlKey selects the endpoint and InkeDefaultURLBuilder turns it into the request URL; each
     * param class below follows this pattern with its own key.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "BUSINESS_VIDEO_LIST", builder = InkeDefaultURLBuilder.class)
    public static class LiveAdsListParam extends ParamEntity {
        String liveid;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "BUSINESS_VIDEO_CLICK", builder = InkeDefaultURLBuilder.class)
    public static class StartPlayLiveAdsParam extends ParamEntity {
        String liveid;
        String task_id;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "BUSINESS_VIDEO_END", builder = InkeDefaultURLBuilder.class)
    public static class FinishPlayLiveAdsParam extends ParamEntity {
        String liveid;
        String task_id;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "BUSINESS_VIDEO_CLOSE", builder = InkeDefaultURLBuilder.class)
    public static class ClosePlayLiveAdsParam extends ParamEntity {
        String liveid;
        String task_id;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "BUSINESS_GET_REWARDS", builder = InkeDefaultURLBuilder.class)
    public static class GetRedParam extends ParamEntity {
        String liveid;
        String r_id;
        String task_id;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "BUSINESS_SEND_VIDEO_SHORTCUT", builder = InkeDefaultURLBuilder.class)
    public static class ShortCutParam extends ParamEntity {
        String liveid;
        String pic_url;
        String task_id;
        /**
         * The only non-String request field in this class.
         */
        int uid;
    }
}
