/*
 * List display contract: show a batch optionally scrolled to top, hide loading, show empty state.
 */
package com.quavatro.cyvozo.business.main.home.contract;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

import java.util.ArrayList;

public interface HomeListLoaderView {
    void showHolders(ArrayList<ListItem> holders, boolean isScrollTop);
    void hideLoading();
    void setNoDataView();
}
