/*
 * Drives a tab's list view from a TabItemListSource. Full refreshes go by keyword, and partial
 * loads cover only the visible range. A timer fires through a Handler, and each tick runs a quiet
 * refresh (type 2) and a position load with -1, -1. onPositionsVisible picks between the two kinds
 * of load using lastRefreshTime, and only recordRefreshTime updates that value.
 */
package com.quavatro.cyvozo.business.tab.presenter;

import android.os.Handler;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.business.tab.entity.TabItemModel;
import com.quavatro.cyvozo.business.tab.model.ResultCallback;
import com.quavatro.cyvozo.business.tab.model.TabItemListRepository;
import com.quavatro.cyvozo.business.tab.model.TabItemListSource;
import com.quavatro.cyvozo.business.tab.view.TabContentView;

import java.util.ArrayList;

public class TabListPresenter {

    private TabContentView view;
    private long lastRefreshTime;

    /**
     * EmptyModelCallback declares no members, so the repository's change listener adds no
     * behaviour here.
     */
    private TabItemListSource model = new TabItemListRepository(new EmptyModelCallback());
    private boolean needRefresh = true;
    /**
     * Refreshes use an empty keyword until setKeyword is called.
     */
    private String keyword = "";
    private DelayedTaskRunner refreshTimer;
    private Handler handler = new Handler();


    public TabListPresenter(TabContentView view) {
        this.view = view;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public synchronized void refresh(final int refreshType) {
        // errorCode is not checked; only whether the returned list is empty decides what is shown.
        model.refreshByKeyword(keyword, refreshType, new ResultCallback<ArrayList<TabItemModel>>() {
            @Override
            public void onResult(ArrayList<TabItemModel> hallItemModels, int errorCode) {
                view.hideLoading();
                view.stopRefresh();
                if (!CollectionUtils.isEmpty(hallItemModels)) {
                    view.hideEmptyView();
                    // Numbers items from 1, so three results get positions 1, 2 and 3.
                    int liveIndex = 1;
                    for (TabItemModel tabItemModel : hallItemModels) {
                        tabItemModel.position = liveIndex;
                        liveIndex++;
                    }
                    view.setAdapterDataList(hallItemModels);
                } else if (refreshType != 2) {
                    needRefresh = true;
                    view.showEmptyView();
                }

            }
        });
    }

    public synchronized void loadPositions(int firstVisibleItem, int lastVisibleItem) {
        // An empty result leaves the current list unchanged, and neither the loading view nor the
        // empty view is touched.
        model.refreshByPosition(firstVisibleItem, lastVisibleItem, new ResultCallback<ArrayList<TabItemModel>>() {
            @Override
            public void onResult(ArrayList<TabItemModel> hallItemModels, int errorCode) {
                view.stopRefresh();
                if (!CollectionUtils.isEmpty(hallItemModels)) {
                    view.setAdapterDataList(hallItemModels);
                }
            }
        });
    }

    public void startTimer() {
        // A second call while the runner exists does nothing; stopTimer clears it so a later start
        // creates a new runner.
        if (refreshTimer == null) {
            refreshTimer = new DelayedTaskRunner();
            // Passes 1000 for both timing arguments of the runner.
            refreshTimer.schedule(new RefreshTimerTask(), 1000, 1000);
        }
    }

    public void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }


    public void onPositionsVisible(int firstVisibleItem, int lastVisibleItem) {
        long curTime = System.currentTimeMillis();
        // Example: recorded at T, a call at T+120000 loads only visible positions and a call at
        // T+200000 runs refresh(1). lastRefreshTime starts at 0, so before any recordRefreshTime
        // call the full refresh is taken.
        if (curTime - lastRefreshTime < 3 * 60 * 1000) {
            loadPositions(firstVisibleItem, lastVisibleItem);
        } else {
            refresh(1);
        }
    }


    public void recordRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }

    public void cancelPendingCallbacks() {
        // Drops only posted runnables that have not run yet; the timer keeps posting new ones
        // until stopTimer.
        handler.removeCallbacksAndMessages(null);
    }

    public class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            refresh(2);
            loadPositions(-1, -1);
        }
    }

    public class RefreshTimerTask extends DelayedRunnable {
        @Override
        public void run() {
            // Posting through the handler runs the refresh on the thread whose Looper was current
            // when the presenter was built.
            handler.post(new RefreshRunnable());
        }
    }

    private class EmptyModelCallback implements TabItemListRepository.DataChangeListener {
    }
}
