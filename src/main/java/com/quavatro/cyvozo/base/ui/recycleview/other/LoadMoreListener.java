package com.quavatro.cyvozo.base.ui.recycleview.other;

/**
 * Loads the next page of a list and hears when the load has finished.
 */
public interface LoadMoreListener {

    void onLoadMore(int currentPageIndex, int loadMorePosition);

    void onLoadMoreFinished(boolean isOk);
}
