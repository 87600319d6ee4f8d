/*
 * Contract for a hall channel: fetch the whole recommendation page, or refresh only the cards at
 * given positions and report them through a callback.
 */
package com.quavatro.cyvozo.business.main.channel.hall;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.business.main.recommend.request.RecommendCallback;

import rx.Observable;

public interface HomeHallChannel {
    Observable<HomeRecResultModel> fetchRecommend(int refreshType, int slidePos, int type, String tabkey);

    void refreshPartial(int refreshType, int[] positions, RecommendCallback<HomeRecResultModel> listener);
}
