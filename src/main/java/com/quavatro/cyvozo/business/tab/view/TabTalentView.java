/*
 * Shows a pull-to-refresh list of tab items for a keyword read from the view's extras, with
 * optional ticker and live-preview rows held by the adapter. Three presenters are built with this
 * view as their callback target, and data comes back through setAdapterDataList, setBanner and
 * onListLoaded. New items are posted to the handler, copied into tabItems and handed to the
 * adapter. When the A/B switch is on, an Rx pipeline first flags the last fully visible item for
 * preview and only then notifies the adapter. init must run before the other methods, since it
 * finds the views and builds the adapter.
 */
package com.quavatro.cyvozo.business.tab.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.ui.refresh.RefreshPositionChecker;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.tab.entity.LiveTabTickerListModel;
import com.quavatro.cyvozo.business.tab.entity.TabItemModel;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewListContract;
import com.quavatro.cyvozo.business.tab.livepreview.presenter.TabPresenter;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.model.remote.ABTestManager;
import com.quavatro.cyvozo.business.tab.model.remote.LivePlayerManager;
import com.quavatro.cyvozo.business.tab.presenter.TabListPresenter;
import com.quavatro.cyvozo.business.tab.presenter.TabTickerPresenter;
import com.quavatro.cyvozo.business.tab.view.adapter.TabRecyclerAdapter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TabTalentView extends BaseTabView implements LivePreviewListContract.LivePreviewListView, TabBannerView2, TabContentView {

    private static final String logTag = TabTalentView.class.getSimpleName();

    private FlingSpeedRecycleView recyclerView;
    private TabRecyclerAdapter adapter;
    private InkePullToRefresh pullRefresh;

    private View emptyView;
    private InkeTabLoadingView loadingView;

    /**
     * These presenters are built during field initialisation with this view as target, so they
     * exist before init runs. The list presenter's timer is started in init and onResume and
     * stopped in onPause.
     */
    private TabListPresenter feedPresenter = new TabListPresenter(this);
    private TabTickerPresenter searchPresenter = new TabTickerPresenter(this);
    /**
     * Replaceable through setPresenter. Both reload and pull-to-refresh call its onError with the
     * current keyword.
     */
    private LivePreviewListContract.ErrorCallback presenter = new TabPresenter(this);

    /**
     * Never reassigned. setAdapterDataList clears and refills it in place, and updatePrePlayState
     * maps adapter positions into it.
     */
    private ArrayList<TabItemModel> tabItems = new ArrayList<>();

    public TabTalentView(Context context) {
        super(context);
    }

    public TabTalentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps its initial value when the view params carry no extras bundle.
     */
    private String searchKeyword = "";

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.tab_talent_view_layout);
        Bundle bundle = getViewParam().extras;
        if (bundle != null) {
            searchKeyword = bundle.getString("search_keyword");
        }
        loadingView = (InkeTabLoadingView) findViewById(R.id.inke_tab_loading);
        emptyView = findViewById(R.id.list_emptyview);
        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Preview selection runs only once scrolling settles, and only if some row is
                // visible and at least one row is fully visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    if (RecyclerView.NO_POSITION == firstPosition || RecyclerView.NO_POSITION == lastPosition) {
                        return;
                    }
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstComplete = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastComplete = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (firstComplete >= 0 && lastComplete >= 0) {
                        if (ABTestManager.getInstance().isAbTestOn()) {
                            loadObservable(true).subscribe();
                        }
                    }
                }
                // Recorded after the idle handling. loadObservable reads it 350 ms later through
                // isScrollIdle, so a new drag started within that window drops the pending adapter
                // refresh.
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adapter = new TabRecyclerAdapter(getContext(), searchKeyword);
        recyclerView.setAdapter(adapter);
        pullRefresh = (InkePullToRefresh) findViewById(R.id.pull_refresh_hall_recent);

        // Pull-to-refresh calls refresh with 0 and then the preview callback for this keyword;
        // reload makes the same two calls in the opposite order.
        pullRefresh.setPtrHandler(new RefreshPositionChecker(getContext(), pullRefresh) {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                feedPresenter.refresh(0);
                presenter.onError(searchKeyword);
            }
        });

        feedPresenter.startTimer();
        // The ticker request is sent once here, with the keyword read above; later refreshes go
        // only through feedPresenter and the preview callback.
        searchPresenter.loadTickers(searchKeyword);
        feedPresenter.setKeyword(searchKeyword);
    }

    /**
     * Builds but does not start the preview pipeline; callers subscribe to run it. isScroll is
     * true after a finished scroll and false after new data, which decides whether the current
     * live model is cleared first and which action code is reported.
     */
    private Observable<Boolean> loadObservable(final boolean isScroll) {
        Observable<Boolean> booleanObservable = Observable.just(tabItems)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<ArrayList<TabItemModel>, Boolean>() {
                    @Override
                    public Boolean call(ArrayList<TabItemModel> hallItemModels) {
                        return tabItems != null;
                    }
                })
                .doOnNext(new Action1<ArrayList<TabItemModel>>() {
                    @Override
                    public void call(ArrayList<TabItemModel> hallItemModels) {
                        // For a new list, the player's live model is cleared before selection, so
                        // updatePrePlayState compares the visible row against null rather than
                        // against a model from the old list.
                        if (!isScroll && ABTestManager.getInstance().isAbTestOn()) {
                            LivePlayerManager.getInstance().setLiveModel(null);
                        }
                    }
                })
                .map(new Func1<ArrayList<TabItemModel>, Boolean>() {
                    @Override
                    public Boolean call(ArrayList<TabItemModel> hallItemModels) {
                        return updatePrePlayState();
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        // A false from updatePrePlayState ends the pipeline here, so no action is
                        // reported and the adapter is not notified.
                        return aBoolean;
                    }
                })
                .delay(350, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return isScrollIdle();
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Both branches stamp the time and report an action code: "1" after a
                        // scroll, "3" after a data refresh.
                        if (isScroll && ABTestManager.getInstance().isAbTestOn()) {
                            LivePlayerManager.getInstance().markLastTime();
                            LivePlayerManager.getInstance().updatePreAction("1");
                        } else if (ABTestManager.getInstance().isAbTestOn()) {
                            LivePlayerManager.getInstance().markLastTime();
                            LivePlayerManager.getInstance().updatePreAction("3");
                        }
                    }
                })
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        // Reached only if every filter passed; on the A/B path of refreshAdapter
                        // this is the only notify.
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                });
        return booleanObservable;
    }

    /**
     * 更新预览状态
     */
    private boolean updatePrePlayState() {
        // Returns whether loadObservable should go on to notify the adapter. It returns true when
        // the list is empty, when the last fully visible row falls outside tabItems, or when the
        // A/B switch is off. With the switch on, it returns true only if that row's live model was
        // newly flagged.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        // When the adapter holds tickers, a header occupies adapter position 0, so list indices
        // are positions minus one. Example: with tickers, last fully visible position 4 selects
        // tabItems.get(3), and position 0 (the header) clamps to index 0.
        int headCount = adapter.getTickerCount() > 0 ? 1 : 0;

        // NO_POSITION means no row is fully visible. It is treated as position 0.
        if (firstCompletelyVisibleItemPosition == RecyclerView.NO_POSITION) {
            firstCompletelyVisibleItemPosition = 0;
        }
        if (lastCompletelyVisibleItemPosition == RecyclerView.NO_POSITION) {
            lastCompletelyVisibleItemPosition = 0;
        }
        if (!CollectionUtils.isEmpty(tabItems)) {
            int firstPostionReal = (firstCompletelyVisibleItemPosition - headCount) < 0 ? 0 : (firstCompletelyVisibleItemPosition - headCount);
            int lastPostionReal = (lastCompletelyVisibleItemPosition - headCount) < 0 ? 0 : (lastCompletelyVisibleItemPosition - headCount);
            if (lastPostionReal < tabItems.size() && lastPostionReal >= 0) {
                TabItemModel tabItemModel = tabItems.get(lastPostionReal);
                if (tabItemModel == null) {
                    return false;
                }
                // AB测试 为预览开关
                if (ABTestManager.getInstance().isAbTestOn()) {
                    // A row without a live model returns false and leaves every flag untouched.
                    if (tabItemModel.live != null) {
                        // 先把所有条目的预览标记赋为false
                        for (int i = 0; i < tabItems.size(); i++) {
                            TabItemModel item = tabItems.get(i);
                            if (item != null && item.live != null) {
                                item.live.playPreLive = false;
                            }
                        }
                        // 与当前正在播放的不同时才标记预览
                        LiveModel curPringLiveModel = LivePlayerManager.getInstance().getLiveModel();
                        // If the row equals the model already playing, all flags stay cleared and
                        // false is returned, so no row is marked and the adapter is not notified.
                        if (!tabItemModel.live.equals(curPringLiveModel)) {
                            tabItemModel.live.playPreLive = true;
                            return true;
                        }
                    }
                    return false;
                } else {
                    // Without the preview test, any in-range non-null row allows the notify.
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public void reload() {
        super.reload();
        if (recyclerView != null) {
            // Jumps to the first row before new data is requested; recyclerView is null only
            // before init.
            recyclerView.scrollToPosition(0);
        }
        presenter.onError(searchKeyword);
        feedPresenter.refresh(0);
    }

    /**
     * Shared by all instances. Setting it false makes the next onResume that finds visible rows
     * skip position reporting and the timer restart, then resets it to true.
     */
    public static boolean canRunResume = true;

    @Override
    public void onResume() {
        super.onResume();

        if (recyclerView != null) {
            int firstPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

            if (firstPosition == RecyclerView.NO_POSITION || lastPosition == RecyclerView.NO_POSITION) {
                // Returning here also leaves a pending canRunResume=false unconsumed.
                return;
            }

            Logger.debug(logTag + "onResume:canRunResume:" + canRunResume);
            if (!canRunResume) {
                canRunResume = true;
                return;
            }
            // These are raw adapter positions, including any ticker header.
            feedPresenter.onPositionsVisible(firstPosition, lastPosition);
            feedPresenter.startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(logTag + "onPause");
        // The refresh time is recorded before the timer stops, pairing with startTimer in
        // onResume.
        feedPresenter.recordRefreshTime();
        feedPresenter.stopTimer();
    }

    public void getBanner() {
    }

    @Override
    public void setAdapterDataList(final ArrayList<TabItemModel> dataList) {
        // Posted with this view as token at the current uptime, so the update runs on the
        // handler's thread as soon as possible and can be removed per instance.
        mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.hide();
                }
                if (tabItems != null) {
                    // Contents are replaced in place, so loadObservable and updatePrePlayState
                    // keep reading the same list object.
                    tabItems.clear();
                    tabItems.addAll(dataList);
                    refreshAdapter();
                }
            }
        }, this, SystemClock.uptimeMillis());
    }

    /**
     * With the A/B switch on, the adapter is notified only at the end of loadObservable: 350 ms
     * later, and only if its filters pass. With it off, the adapter is notified at once.
     */
    private synchronized void refreshAdapter() {

        adapter.setTabItems(tabItems);
        if (ABTestManager.getInstance().isAbTestOn()) {
            loadObservable(false).subscribe();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Written by the scroll listener in init and read after the preview delay.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    public boolean isScrollIdle() {
        return scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Static and created without a looper argument, so it binds to the looper of the thread that
     * first initialises this class and is shared by every instance; hence posts carry the instance
     * as token.
     */
    public static final Handler mainHandler = new Handler();

    @Override
    public void stopRefresh() {

        // Requires init to have run, since pullRefresh and emptyView are assigned only there.
        pullRefresh.refreshComplete();
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    @Override
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This removes only this instance's pending posts on the shared handler, so queued data
        // updates from other instances are kept.
        mainHandler.removeCallbacksAndMessages(this);
        feedPresenter.cancelPendingCallbacks();
    }

    @Override
    public void setBanner(LiveTabTickerListModel tickers) {
        // Null or empty ticker lists never reach the adapter.
        if (tickers != null && !CollectionUtils.isEmpty(tickers.data)) {
            adapter.addTicker(tickers);
        }
    }

    public void setLivePreview(LivePreviewListModel livePreviewModel) {
        // Appends through addPreview, while onListLoaded replaces through setPreview; both ignore
        // models whose tab_open is false.
        if (livePreviewModel != null && livePreviewModel.tab_open) {
            adapter.addPreview(livePreviewModel);
        }
    }

    @Override
    public void onListLoaded(LivePreviewListModel livePreviewModel) {
        if (livePreviewModel != null && livePreviewModel.tab_open) {
            adapter.setPreview(livePreviewModel);
        }
    }

    public void scrollToTopAndRefresh() {
        if (recyclerView != null) {
            // Only scrolls to the first row and ends any running refresh; unlike reload, it
            // requests no data.
            this.recyclerView.scrollToPosition(0);
            if (pullRefresh != null) {
                pullRefresh.refreshComplete();
            }
        }
    }

    @Override
    public void setPresenter(LivePreviewListContract.ErrorCallback presenter) {
        // Replaces the TabPresenter created at field initialisation; later reloads and
        // pull-to-refresh calls go to the new callback.
        this.presenter = presenter;
    }
}
