/*
 * Drives the search result list. loadData fetches hall items for the stored search type and
 * keyword, moves followed lives to the top in some cases, and passes the list to the view.
 * refreshVisibleItems either refreshes only the visible positions or reloads everything, depending
 * on how long ago markRefreshTime ran. The data model asks the view through a callback whether it
 * may change data. setSearchParams should run before loadData, because the request reads those
 * fields when it is made.
 */
package com.quavatro.cyvozo.business.user.search.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.user.search.model.HallDataSource;
import com.quavatro.cyvozo.business.user.search.model.HallDataModelImpl;
import com.quavatro.cyvozo.business.user.search.ui.listener.SearchResultView;
import com.quavatro.cyvozo.business.user.search.ui.view.SpecialSearchView;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

import java.util.ArrayList;

public class SearchLivePresenter {
    private SearchResultView view;
    /**
     * The callback reads the view field only when the model calls it, by which time the
     * constructor has set that field.
     */
    private HallDataSource model = new HallDataModelImpl(new ViewEnabledCallback());

    private class ViewEnabledCallback implements HallDataModelImpl.CanChangeDataListener {
        @Override
        public boolean canChange() {
            return view.isViewEnabled();
        }
    }

    /**
     * Controls whether a failure shows the error view: true at start and again after an empty
     * result, false after the first failure shown.
     */
    private boolean isFirstLoad = true;

    public SearchLivePresenter(SearchResultView view) {
        this.view = view;
    }

    private String searchKeyword = "";
    private int searchType = 0;
    private ArrayList<String> liveIds = new ArrayList<>();

    public void setSearchParams(int searchType, String searchKeyword, ArrayList<String> liveIds) {
        this.searchType = searchType;
        this.searchKeyword = searchKeyword;
        // Kept by reference; a null or empty list makes moveFollowedLivesToTop return its input
        // unchanged.
        this.liveIds = liveIds;
    }

    public synchronized void loadData(final int refreshType) {
        model.searchHallItems(searchType, searchKeyword, refreshType, new HttpCallback<ArrayList<HallItemModel>>() {

            @Override
            public void onResult(ArrayList<HallItemModel> hallItemModels, int errorCode) {
                view.stopRefresh();
                view.onLoadFinished();
                if (!CollectionUtils.isEmpty(hallItemModels)) {
                    ArrayList<HallItemModel> list = hallItemModels;

                    // Reordering applies only to search types 2 and 4 with refreshType 0.
                    if ((searchType == 2 ||
                            searchType == 4)
                            && refreshType == 0) {
                        list = moveFollowedLivesToTop(hallItemModels);
                    }

                    view.hideLoading();
                    view.setAdapterDataList(list);
                } else {
                    // An empty result with refreshType 2 leaves the shown list and isFirstLoad
                    // untouched.
                    if (refreshType != 2) {
                        isFirstLoad = true;
                        view.showEmpty();
                    }
                }
            }

            @Override
            public void onFailure() {
                view.stopRefresh();
                view.onLoadFinished();
                // Later failures only stop the refresh indicators until an empty result sets
                // isFirstLoad back to true.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    view.hideLoading();
                    view.showError();
                }

            }
        });
    }

    /**
     * 将liveIds中的直播移动到列表的最顶部
     */
    private ArrayList<HallItemModel> moveFollowedLivesToTop(ArrayList<HallItemModel> hallItemModels) {

        if (null == hallItemModels || hallItemModels.size() < 1
                || null == liveIds || liveIds.size() < 1) {
            return hallItemModels;
        }

        // Walking liveIds backwards leaves the first id on top. Example: liveIds [a,b] and list
        // [x,b,a] give [b,x,a] after b, then [a,b,x] after a. Only the first match per id moves,
        // ids not found are skipped, and the input list itself is changed.
        int followedLen = liveIds.size();
        for (int i = followedLen - 1; i >= 0; i--) {
            String liveId = liveIds.get(i);
            if (TextUtils.isEmpty(liveId)) {
                continue;
            }
            for (int j = 0; j <= hallItemModels.size() - 1; j++) {
                HallItemModel big = hallItemModels.get(j);
                if (big != null && big.live != null && big.live.id.equals(liveId)) {
                    hallItemModels.remove(big);
                    hallItemModels.add(0, big);
                    break;
                }
            }

        }

        return hallItemModels;
    }

    public synchronized void loadPositionRange(int startPositon, int endPosition) {
        // A failure is ignored, and an empty result keeps the current list.
        this.model.refreshVisibleGroups(startPositon, endPosition, new HttpCallback<ArrayList<HallItemModel>>() {

            @Override
            public void onResult(ArrayList<HallItemModel> allItemModels, int errorCode) {
                view.onLoadFinished();
                if (!CollectionUtils.isEmpty(allItemModels)) {
                    view.setAdapterDataList(allItemModels);
                }

            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Null while no timer is running, so startRefreshTimer creates at most one runner.
     */
    private DelayedTaskRunner refreshTimer;

    public class EmptyRunnable implements Runnable {
        @Override
        public void run() {
        }
    }

    public class RefreshTimerTask extends DelayedRunnable {
        @Override
        public void run() {
            // Posts a runnable whose run method does nothing.
            SpecialSearchView.mainHandler.post(new EmptyRunnable());
        }
    }

    public void startRefreshTimer() {
        if (null == this.refreshTimer) {
            this.refreshTimer = new DelayedTaskRunner();
            this.refreshTimer.schedule(new RefreshTimerTask(), 1000, 1000);
        }
    }

    public void stopRefreshTimer() {
        if (null != this.refreshTimer) {
            this.refreshTimer.cancel();
            // Clearing the field lets a later startRefreshTimer create a new runner.
            this.refreshTimer = null;
        }
    }

    /**
     * Stays 0 until markRefreshTime runs, so the first refreshVisibleItems does a full
     * loadData(1).
     */
    private long lastRefreshTime;

    public void refreshVisibleItems(final int first, final int last) {
        long now = System.currentTimeMillis();
        // 180000 ms is three minutes. Example: marked 60 s ago, only positions first to last
        // reload; marked 200 s ago, the whole list reloads.
        if (now - lastRefreshTime < 180000) {
            loadPositionRange(first, last);
        } else {
            loadData(1);
        }
    }

    public void markRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }

}
