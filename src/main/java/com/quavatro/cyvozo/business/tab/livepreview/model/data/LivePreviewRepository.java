/*
 * Gives callers one entry point for live-preview data through a lazily created singleton whose
 * methods forward to LivePreviewApi and return its Observables unchanged. appointPreview is the
 * only method that adds logic: it sends the user's own previews down the delete path instead of
 * the appointment request. The class holds no state besides its instance.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model.data;

import com.quavatro.cyvozo.business.tab.livepreview.entity.IDentifyModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.UserRelationModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 仓库：统一管理数据来源
 */

public class LivePreviewRepository {
    /**
     * volatile so that, under double-checked locking, a thread that sees a non-null instance also
     * sees it fully constructed.
     */
    private static volatile LivePreviewRepository instance;

    public static LivePreviewRepository getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (LivePreviewRepository.class) {
                if (instance == null) {
                    instance = new LivePreviewRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 置顶预告
     */
    public Observable<ObjectResponse<LivePreviewListModel>> fetchTopPreviews(String tabKey) {
        return LivePreviewApi.fetchTopPreviews(tabKey);
    }

    /**
     * 预告预约列表
     */
    public Observable<ObjectResponse<LivePreviewListModel>> fetchPreviews(String tabKey, int recordId) {
        return LivePreviewApi.fetchPreviews(tabKey, recordId);
    }

    /**
     * 预约；自己的预告则删除
     */
    public Observable<ObjectResponse<BaseModel>> appointPreview(LivePreviewModel preModel) {
        // For self_preview items the same action removes the preview; has_appointed is ignored on
        // this branch.
        if (preModel.self_preview) {
            return deletePreview(preModel.preview_id);
        } else {
            return LivePreviewApi.appointPreview(preModel);
        }
    }

    /**
     * 删除自己的直播预告
     */
    public Observable<ObjectResponse<BaseModel>> deletePreview(int previewId) {
        return LivePreviewApi.deletePreview(previewId);
    }

    /**
     * 是否有权发布直播预告
     */
    public Observable<ObjectResponse<IDentifyModel>> checkIdentify(String tabKey) {
        return LivePreviewApi.checkIdentify(tabKey);
    }

    /**
     * 用户关系，获取登录用户与某用户的关系。
     */
    public Observable<ObjectResponse<UserRelationModel>> fetchUserRelation(int followId) {
        return LivePreviewApi.fetchUserRelation(followId);
    }

    /**
     * 关注用户
     */
    public Observable<ObjectResponse<BaseModel>> followUser(int followId) {
        return LivePreviewApi.followUser(followId);
    }
}
