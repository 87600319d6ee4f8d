/*
 * Passes search-history loads, saves and deletes for a user id straight to a
 * SearchHistoryStoreImpl that it creates itself. Loads always pass the fixed value 20 to the store
 * along with the user id.
 */
package com.quavatro.cyvozo.business.user.search.model.manager;

import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.business.user.search.model.SearchHistoryStore;
import com.quavatro.cyvozo.business.user.search.model.SearchHistoryStoreImpl;

import java.util.List;

public class SearchHistoryRepository {
    private SearchHistoryStore store = new SearchHistoryStoreImpl();

    public List<SearchHistoryModel> getHistory(int uId) {
        return this.store.loadHistory(uId, 20);
    }

    public boolean saveHistory(SearchHistoryModel model) {
        return this.store.saveHistory(model);
    }

    public void clearHistory(int uId) {
        this.store.deleteHistory(uId);
    }
}
