/*
 * Callbacks that push tab items into a list view and switch its refresh indicator, loading view
 * and empty state.
 */
package com.quavatro.cyvozo.business.tab.view;

import com.quavatro.cyvozo.business.tab.entity.TabItemModel;

import java.util.ArrayList;

public interface TabContentView {

    public void setAdapterDataList(ArrayList<TabItemModel> dataList);

    public void stopRefresh();

    public void hideLoading();

    public void showEmptyView();

    public void hideEmptyView();
}
