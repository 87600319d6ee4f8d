/*
 * List display contract: show one item or a batch, toggle loading, report whether data exists, and
 * show the empty state.
 */
package com.quavatro.cyvozo.business.main.home.contract;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

import java.util.ArrayList;

public interface HomeListView {
    void showHolder(ListItem model);

    void showHolders(ArrayList<ListItem> models, boolean isBottom);

    void showLoading();

    void hideLoading();

    boolean hasData();

    void setNoDataView();
}
