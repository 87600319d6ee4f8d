/*
 * Builds the live-preview network requests. Each static method fills one request-parameter object,
 * pairs it with an ObjectResponse typed to the expected result class, and hands both to the shared
 * HttpRequester obtained from the application context. Every method returns the requester's
 * Observable without subscribing to it, so the caller decides when the request runs and how its
 * result is observed. All methods post except fetchUserRelation, which issues a GET with a
 * different final byte argument. The methods share no state and need no call order;
 * LivePreviewRepository is the caller shown.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model.data;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.business.tab.livepreview.entity.IDentifyModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.UserRelationModel;
import com.quavatro.cyvozo.business.tab.livepreview.model.req.ReqDeleteLivePreviewParam;
import com.quavatro.cyvozo.business.tab.livepreview.model.req.ReqFollowUserParam;
import com.quavatro.cyvozo.business.tab.livepreview.model.req.ReqIdentifyLivePreviewParam;
import com.quavatro.cyvozo.business.tab.livepreview.model.req.ReqLivePreviewParam;
import com.quavatro.cyvozo.business.tab.livepreview.model.req.ReqOrderLivePreviewParam;
import com.quavatro.cyvozo.business.tab.livepreview.model.req.ReqUserRelationsParam;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.HttpRequester;

import rx.Observable;

/**
 * model数据层： 网络请求
 */

public class LivePreviewApi {
    /**
     * 置顶预告
     */
    public static Observable<ObjectResponse<LivePreviewListModel>> fetchTopPreviews(String tabKey) {
        ReqLivePreviewParam req = new ReqLivePreviewParam();
        // Unlike fetchPreviews, the record id is fixed at 0 and top_only is true. The other fields
        // match that method, so the two list requests differ only in these two values.
        req.record_id = 0;
        req.self_only = false; //不要个人
        req.top_only = true; //只要置顶
        req.status = 3;
        req.tab_key = tabKey;

        ObjectResponse<LivePreviewListModel> urlResponse = new ObjectResponse<>(LivePreviewListModel.class);
        return HttpRequester.getInstance(AppContext.get()).requestPost(req, urlResponse, null, (byte) 0);
    }

    /**
     * 预告预约列表
     */
    public static Observable<ObjectResponse<LivePreviewListModel>> fetchPreviews(String tabKey, int recordId) {
        ReqLivePreviewParam req = new ReqLivePreviewParam();
        // recordId comes straight from the caller and is the only input besides tabKey; with
        // top_only false this is the non-pinned list request.
        req.record_id = recordId;
        req.self_only = false; //不要个人
        req.top_only = false;//不置顶
        req.status = 3;
        req.tab_key = tabKey;

        ObjectResponse<LivePreviewListModel> urlResponse = new ObjectResponse<>(LivePreviewListModel.class);
        return HttpRequester.getInstance(AppContext.get()).requestPost(req, urlResponse, null, (byte) 0);
    }

    /**
     * 预约
     */
    public static Observable<ObjectResponse<BaseModel>> appointPreview(LivePreviewModel preModel) {
        ReqOrderLivePreviewParam req = new ReqOrderLivePreviewParam();
        req.host_uid = preModel.uid;
        req.preview_id = preModel.preview_id;
        // The cancel flag mirrors the item's current state: an item already appointed
        // (has_appointed true) sends is_cancel true, so one method both books and cancels. The
        // model's values are copied into the request at this point, so later changes to preModel
        // don't alter this request.
        req.is_cancel = preModel.has_appointed; //取消标识，预约传 false，取消传 true

        ObjectResponse<BaseModel> urlResponse = new ObjectResponse<>(BaseModel.class);
        return HttpRequester.getInstance(AppContext.get()).requestPost(req, urlResponse, null, (byte) 0);
    }

    /**
     * 删除自己的直播预告
     */
    public static Observable<ObjectResponse<BaseModel>> deletePreview(int previewId) {
        ReqDeleteLivePreviewParam req = new ReqDeleteLivePreviewParam();
        req.preview_id = previewId;

        ObjectResponse<BaseModel> urlResponse = new ObjectResponse<>(BaseModel.class);
        return HttpRequester.getInstance(AppContext.get()).requestPost(req, urlResponse, null, (byte) 0);

    }

    /**
     * 是否有权发布直播预告
     */
    public static Observable<ObjectResponse<IDentifyModel>> checkIdentify(String tabKey) {
        ReqIdentifyLivePreviewParam req = new ReqIdentifyLivePreviewParam();
        req.tab_key = tabKey;

        ObjectResponse<IDentifyModel> urlResponse = new ObjectResponse<>(IDentifyModel.class);
        return HttpRequester.getInstance(AppContext.get()).requestPost(req, urlResponse, null, (byte) 0);
    }

    /**
     * 用户关系，获取登录用户与某用户的关系。
     */
    public static Observable<ObjectResponse<UserRelationModel>> fetchUserRelation(int followId) {
        ReqUserRelationsParam req = new ReqUserRelationsParam();
        // followId is an int widened into the request's long id field.
        req.id = followId;

        ObjectResponse<UserRelationModel> urlResponse = new ObjectResponse<>(UserRelationModel.class);
        return HttpRequester.getInstance(AppContext.get()).requestGet(req, urlResponse, null, (byte) 3);
    }

    /**
     * 关注用户
     */
    public static Observable<ObjectResponse<BaseModel>> followUser(int followId) {
        ReqFollowUserParam req = new ReqFollowUserParam();
        req.id = followId;

        ObjectResponse<BaseModel> urlResponse = new ObjectResponse<>(BaseModel.class);
        return HttpRequester.getInstance(AppContext.get()).requestPost(req, urlResponse, null, (byte) 0);
    }
}
