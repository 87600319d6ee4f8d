/*
 * Holds one home-content response in a lazily created singleton and hands it out once. takeCache
 * wraps the held value in an Observable and clears the field, so a later call emits null.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeContentResultModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 首页内容缓存数据存储
 * 内存缓存，取出一次后即清空
 */

public class HomeContentCache {

    private static HomeContentCache instance;

    private ObjectResponse<HomeContentResultModel> cachedContent;

    public static HomeContentCache getInstance() {
        if (instance == null) {
            synchronized (HomeContentCache.class) {
                if (instance == null) {
                    instance = new HomeContentCache();
                }
            }
        }
        return instance;
    }

    public Observable<ObjectResponse<HomeContentResultModel>> takeCache() {
        ObjectResponse<HomeContentResultModel> cache = cachedContent;
        // The field is cleared before the value is returned, so a cached page is consumed only
        // once.
        cachedContent = null;
        // Observable.just(null) emits a null item rather than completing empty, which is why
        // HomeFeedLoader filters with first(rsp != null) to fall through to the network.
        return Observable.just(cache);
    }
}
