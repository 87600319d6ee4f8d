/*
 * Thin wrapper over a SQLite-backed SearchHistoryStore that fixes the read limit at 20 rows per
 * user and passes save and clear straight through.
 */
package com.quavatro.cyvozo.business.user.search.model.repository;

import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.business.user.search.model.SearchHistoryStore;
import com.quavatro.cyvozo.business.user.search.model.SearchHistoryStoreImpl;

import java.util.List;

public class SearchHistoryManager {

    private SearchHistoryStore store;

    public SearchHistoryManager() {
        store = new SearchHistoryStoreImpl();
    }

    public List<SearchHistoryModel> loadHistory(int uid) {

        // 20 equals the 19 older rows plus the new one that a save keeps per user.
        final int LOAD_HISTORY_LIMIT = 20;

        return store.loadHistory(uid, LOAD_HISTORY_LIMIT);
    }

    public boolean saveHistory(SearchHistoryModel item) {
        return store.saveHistory(item);
    }

    public void clearHistory(int uid) {
        store.deleteHistory(uid);
    }

}
