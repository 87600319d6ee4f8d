/*
 * Callback interface that receives the recommendation cards once they have loaded.
 */
package com.quavatro.cyvozo.business.main.recommend.view.callback;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;

import java.util.List;

/**
 * 推荐页卡片回调
 */
public interface RecommendCardCallback {
    void onCardsLoaded(List<HomeRecCard> cards);
}
