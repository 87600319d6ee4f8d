/*
 * Contract a recommendation screen implements so a presenter can drive it: a first page of cards
 * with load and page counts, appended batches with a more flag, and message, loading and empty
 * states.
 */
package com.quavatro.cyvozo.business.main.recommend.view.callback;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;

import java.util.ArrayList;

/**
 * Description 推荐页面View
 */

public interface RecommendView {
    void showMessage(String title, String message);

    void showCardsPage(ArrayList<HomeRecCard> card, int load, int pages);

    void appendCards(ArrayList<HomeRecCard> card, boolean more);

    void showLoading();

    void hideLoading();

    void showEmpty();
}
