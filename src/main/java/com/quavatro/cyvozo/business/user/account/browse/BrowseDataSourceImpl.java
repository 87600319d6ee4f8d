/*
 * Implements the history data source by handing each call to the BrowseHistoryRepository singleton
 * and returning its Observable unchanged.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import java.util.ArrayList;

import rx.Observable;

public class BrowseDataSourceImpl implements BrowseHistoryDataSource {

    @Override
    public Observable<ArrayList<BrowseHistoryItem>> loadBrowsePage(int loadPage, int pageCount) {
        return BrowseHistoryRepository.getInstance().loadBrowsePage(loadPage, pageCount);
    }


    /**
     * Delegates to the repository's clearAllHistory, not to an age-based delete, and emits
     * whatever count that call produces.
     */
    @Override
    public Observable<Integer> deleteExpiredRecords() {
        return BrowseHistoryRepository.getInstance().clearAllHistory();
    }

}
