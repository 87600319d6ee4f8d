package com.quavatro.cyvozo.business.user.search.model;

import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;

import java.util.List;

/**
 * The search terms a user typed, newest first.
 */
public interface SearchHistoryStore {

    boolean saveHistory(SearchHistoryModel item);

    List<SearchHistoryModel> loadHistory(int uid, int number);

    void deleteHistory(int uid);
}
