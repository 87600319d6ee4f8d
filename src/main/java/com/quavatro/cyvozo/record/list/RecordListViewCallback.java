package com.quavatro.cyvozo.record.list;

/**
 * What RecordListPresenter tells the record list it shows.
 */
public interface RecordListViewCallback {

    void updateList();

    void finishRefresh();

    void showNoNetwork();

    void hideNoNetwork();

    void showEmptyView();

    void hideEmptyView();

    void onLoadMoreFinished(boolean isOk);
}
