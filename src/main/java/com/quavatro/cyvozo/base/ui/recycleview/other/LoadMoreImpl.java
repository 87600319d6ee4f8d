package com.quavatro.cyvozo.base.ui.recycleview.other;

/**
 * Loads the next page of a list when its end comes into view.
 */
public interface LoadMoreImpl {

    /**
     * @param currentPage      the page to load
     * @param loadMorePosition the position of the loading row
     */
    void onLoadMore(int currentPage, int loadMorePosition);
}
