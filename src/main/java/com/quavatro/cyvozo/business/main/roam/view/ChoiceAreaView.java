/*
 * Callbacks a presenter uses to hand a view either ready list rows or a request error.
 */
package com.quavatro.cyvozo.business.main.roam.view;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;

import java.util.List;

public interface ChoiceAreaView {
    void showError(int code, String msg);
    void setAdapterDataList(List<RecyclerItemModel> recentHotList, List<RecyclerItemModel> recentAllList);
}
