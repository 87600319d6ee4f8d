/*
 * Holds the response check and subscription cleanup shared by the PK presenters. Subclasses
 * override getSubscriptions to return their own CompositeSubscription.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.subscriptions.CompositeSubscription;

public class BasePresenter {
    /**
     * 对PKapi接口请求返回结果的校验 只包含网络请求的结果和业务逻辑的判断 不包含pk的业务逻辑
     *
     * @param object ObjectResponse<BaseModel>
     * @return 返回该请求是否有效
     */
    public boolean isSuccess(Object object) {
        // The cast is unchecked. An argument that is not an ObjectResponse throws
        // ClassCastException. For example, success true with dm_error 1602 still returns false.
        ObjectResponse<BaseModel> baseResponse = (ObjectResponse<BaseModel>) object;
        BaseModel data = baseResponse.getData();
        return baseResponse.success && data != null && (data.dm_error == 0);
    }

    public void clearSubscriptions(CompositeSubscription mSubscription) {
        if (mSubscription != null) {
            // clear() unsubscribes every member but leaves the composite usable for later add()
            // calls.
            mSubscription.clear();
        }
    }

    public CompositeSubscription getSubscriptions() {
        // The base returns null, which clearSubscriptions tolerates.
        return null;
    }
}
