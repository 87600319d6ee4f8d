/*
 * Small helpers for ad request handling: a response success check and clearing of a subscription
 * set.
 */
package com.quavatro.cyvozo.business.room.adsvideo;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.subscriptions.CompositeSubscription;

/**
 * 网络响应对象工具类
 */
public class AdsResponseHelper {

    /**
     * 网络请求是否成功
     *
     * @param objectObservable  对象基类 Object
     */
    public boolean isSuccess(Object objectObservable) {
        // The argument must be an ObjectResponse or the cast throws. Example: success true with
        // data whose dm_error is 0 gives true; dm_error 3 or null data gives false.
        ObjectResponse<BaseModel> rsp = (ObjectResponse) objectObservable;
        BaseModel t = rsp.getData();
        return rsp.success && t != null && t.dm_error == 0;
    }

    /**
     * 清空订阅管理对象资源
     */
    public void clearSubscription(CompositeSubscription mSubscription) {
        // Null-safe; clear unsubscribes and removes every held subscription while the set remains
        // usable.
        if (mSubscription != null) mSubscription.clear();
    }
}
