/*
 * Defines how a tab's live item list is refreshed, either for a visible position range or by
 * keyword search. Results are delivered through ResultCallback.
 */
package com.quavatro.cyvozo.business.tab.model;

import com.quavatro.cyvozo.business.tab.entity.TabItemModel;

import java.util.ArrayList;

public interface TabItemListSource {
    void refreshByPosition(int firstVisibleItemPosition, int lastVisibleItemPosition,
                           ResultCallback<ArrayList<TabItemModel>> callback);

    /**
     * @param callback    导致的回调
     */
    void refreshByKeyword(String keyword, int requestType, ResultCallback<ArrayList<TabItemModel>> callback);
}
