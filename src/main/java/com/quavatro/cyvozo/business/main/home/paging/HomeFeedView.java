package com.quavatro.cyvozo.business.main.home.paging;

import java.util.ArrayList;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;

/**
 * List operations a home feed screen exposes: add a batch flagged as polled or not, add one item,
 * clear, check emptiness, and show a no-data view.
 */
public interface HomeFeedView {
    void addItems(ArrayList<RecyclerItemModel> items, boolean isLoop);
    void addItem(RecyclerItemModel newEvent);
    void clearItems();
    boolean isEmpty();
    void setNoDataView();
}
