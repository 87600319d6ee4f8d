package com.quavatro.cyvozo.business.main.city.view.callback;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;

import java.util.ArrayList;

/**
 * 城市页面回调接口
 */

public interface CityViewCallback {
    /**
     * Replaces the cards and redraws the range from start to end (both included).
     */
    void updateCardRange(ArrayList<HomeRecCard> list, int start, int end);

    void onRefreshFinished();

    void showLoading();

    void setDataList(ArrayList<HomeRecCard> list);
}
