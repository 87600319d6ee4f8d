/*
 * Contract for loading hall live items: a full search by catalog and page type, and a refresh of
 * the groups around the visible range.
 */
package com.quavatro.cyvozo.business.user.search.model;

import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

import java.util.ArrayList;

public interface HallDataSource {

    void searchHallItems(final int catalog, String roomID, int pageType, HttpCallback<ArrayList<HallItemModel>> listener);

    void refreshVisibleGroups(int firestPosition, int lastestPosition, HttpCallback<ArrayList<HallItemModel>> listener);
}
