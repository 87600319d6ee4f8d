package com.quavatro.cyvozo.business.user.search.ui.listener;

import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;

import java.util.ArrayList;

/**
 * The list of rooms that a search found.
 */
public interface SearchResultView {

    void refresh();

    void setAdapterDataList(ArrayList<HallItemModel> list);

    boolean isScrollIdle();

    void stopRefresh();

    void showLoading();

    void hideLoading();

    void showEmpty();

    void hideEmpty();

    void showError();

    /** A load ended, with or without rooms. */
    void onLoadFinished();

    /** Whether the view still shows, so that new rooms may be put in. */
    boolean isViewEnabled();
}
