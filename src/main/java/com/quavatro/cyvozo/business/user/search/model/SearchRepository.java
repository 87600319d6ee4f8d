/*
 * Reports through HttpCallback. loadSearch brings the recommended cards and the history together
 * as one SearchModel. The four search calls each deliver results already turned into list rows,
 * and each takes the word, limit and slice.
 */
package com.quavatro.cyvozo.business.user.search.model;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

import java.util.List;

/**
 * The search page's data: the recommended cards with the history, and the pages of a search.
 */
public interface SearchRepository {

    void loadSearch(HttpCallback<SearchModel> listener, boolean isFirstPage);

    void searchFirstPage(String word, int limit, int slice, HttpCallback<List<RecyclerItemModel>> listener);

    void searchMore(String word, int limit, int slice, HttpCallback<List<RecyclerItemModel>> listener);

    void searchRefresh(String word, int limit, int slice, HttpCallback<List<RecyclerItemModel>> listener);

    void searchByType(String word, int limit, int slice, HttpCallback<List<RecyclerItemModel>> listener);
}
