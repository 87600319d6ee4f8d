package com.quavatro.cyvozo.business.main.home.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeHeadRecommendResultModel;

import rx.Observable;

/**
 * HomeHeadRecommendModelImpl emits null when the response, its data or its lives list is null.
 */
public interface HomeHeadRecommendDataSource {
    /**
     * @param count   数量
     * @param tagid   标签ID
     * @param needtag 是否需要tag
     */
    Observable<HomeHeadRecommendResultModel> loadHeadRecommend(int count, int tagid, int needtag);
}
