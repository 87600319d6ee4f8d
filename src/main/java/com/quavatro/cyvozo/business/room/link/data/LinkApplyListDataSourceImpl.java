/*
 * Implements the apply-list source by passing the request straight to LiveNetManager.
 */
package com.quavatro.cyvozo.business.room.link.data;

import com.quavatro.cyvozo.business.room.link.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class LinkApplyListDataSourceImpl implements LinkApplyListDataSource {
    @Override
    public Observable<ObjectResponse<LinkApplyListEntity>> requestApplyList(String live_id
            , HttpCallback<ObjectResponse<LinkApplyListEntity>> httpCallback) {
        // The argument order is reversed: LiveNetManager takes the callback first and the live id
        // second.
        return LiveNetManager.fetchLinkApplyList(httpCallback, live_id);
    }
}
