/*
 * Contract returning an observable of the feed label response model.
 */
package com.quavatro.cyvozo.business.main.home.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelResponseModel;

import rx.Observable;

public interface HomeFeedLabelDataSource {
    Observable<HomeFeedLabelResponseModel> loadFeedLabels();
}
