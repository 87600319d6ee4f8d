/*
 * Contract the presenter uses to drop expired rows and load one page of history.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import java.util.ArrayList;

import rx.Observable;

public interface BrowseHistoryDataSource {
    Observable<Integer> deleteExpiredRecords();

    Observable<ArrayList<BrowseHistoryItem>> loadBrowsePage(int nextPage, int pageSize);
}
