/*
 * Runs autoRefresh on the pull-to-refresh view it was created with. MyFavoriteListView schedules
 * it on the main thread 500 ms after a manual refresh starts a reload.
 */
package com.quavatro.cyvozo.business.audio.favorite.ui;

import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;

import rx.functions.Action0;

final class RefreshAction implements Action0 {

    private final InkePullToRefresh refresh;

    private RefreshAction(InkePullToRefresh refresh) {
        this.refresh = refresh;
    }

    static Action0 create(InkePullToRefresh refresh) {
        return new RefreshAction(refresh);
    }

    @Override
    public void call() {
        refresh.autoRefresh();
    }
}
