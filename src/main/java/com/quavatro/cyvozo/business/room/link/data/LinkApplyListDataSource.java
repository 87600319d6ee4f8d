/*
 * Declares how the apply list for a live room is fetched: the call takes the live id and an HTTP
 * callback, and also returns an Rx Observable of the wrapped response.
 */
package com.quavatro.cyvozo.business.room.link.data;

import com.quavatro.cyvozo.business.room.link.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public interface LinkApplyListDataSource {
    Observable<ObjectResponse<LinkApplyListEntity>> requestApplyList(String live_id
            , HttpCallback<ObjectResponse<LinkApplyListEntity>> httpCallback);

}
