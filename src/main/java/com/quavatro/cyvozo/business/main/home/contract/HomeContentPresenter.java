/*
 * Declares the home feed contract: first-page and follow-up loads as observables of list items, a
 * paging check, a timed loop with start, stop and status queries, and release.
 */
package com.quavatro.cyvozo.business.main.home.contract;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

import java.util.ArrayList;

import rx.Observable;

public interface HomeContentPresenter {
    Observable<ArrayList<ListItem>> loadContent(int refreshType);
    Observable<ArrayList<ListItem>> loadLatest();
    boolean hasMore();
    void startLoop();
    void stopLoop();
    boolean isLoading();
    boolean canLoop();
    void setDefaultLoopDelay();
    void release();
    boolean isLoopRunning();
}
