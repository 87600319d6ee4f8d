/*
 * Receives live models, tag models, the refreshing state and a load-complete signal from whatever
 * drives the recommendation screen.
 */
package com.quavatro.cyvozo.business.main.home.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

public interface HomeRecommendView {
    void showLives(ArrayList<LiveModel> feeds);

    void setRefreshing(boolean isRefresh);

    void setTags(ArrayList<HomeRecommendTagModel> tags);

    void onLoadComplete();
}
