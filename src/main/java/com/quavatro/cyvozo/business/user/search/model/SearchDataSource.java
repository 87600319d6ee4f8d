/*
 * Contract the search screen uses to load history and run user and room searches. Every method
 * reports asynchronously through the given HttpCallback instead of returning a value, and start
 * and count select the page of results.
 */
package com.quavatro.cyvozo.business.user.search.model;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.user.search.entity.SearchModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

import java.util.List;

public interface SearchDataSource {

    void loadSearchModel(HttpCallback<SearchModel> httpCallback, boolean refresh);

    void searchUsers(String tag, int start, int count, HttpCallback<List<ListItem>> httpCallback);

    void searchRooms(String tag, int start, int count, HttpCallback<List<ListItem>> httpCallback);

    void searchUsersPage(String tag, int start, int count, HttpCallback<List<ListItem>> httpCallback);

    void searchRoomsPage(String tag, int start, int count, HttpCallback<List<ListItem>> httpCallback);

}
