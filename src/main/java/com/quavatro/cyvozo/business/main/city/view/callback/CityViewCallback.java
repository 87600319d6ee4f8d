package com.quavatro.cyvozo.business.main.city.view.callback;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;

import java.util.ArrayList;

/**
 * 城市页面回调接口
 */

public interface CityViewCallback {
    /**
     * Delivers one page of cards together with the page count and page limit.
     */
    void showData(ArrayList<HomeRecCard> list, int pageCount, int limit);

    void onRefreshFinished();

    void onLoadMoreFinished();

    void setDataList(ArrayList<HomeRecCard> list);
}
