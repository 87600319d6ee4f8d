/*
 * Shows the home "recent" tab as a RecyclerView of cards loaded page by page through
 * HomeTabContentPresenter, which reports back through showHolders and setNoDataView. The page type
 * says which load it is: 0 is the first load from markReady, 1 is a refresh that scrolls to the
 * top, and 2 is a load-more started by the scroll manager. A full page replaces the adapter's
 * content, while a load-more result is appended. isLoadingMore blocks overlapping load-more
 * requests until a load-more result arrives. Every resume except the first after creation or
 * release refreshes the list.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.contract.HomeListLoaderView;
import com.quavatro.cyvozo.business.main.home.contract.HomeLoopStarter;
import com.quavatro.cyvozo.business.main.home.presenter.HomeTabContentPresenter;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeContentAdapter;
import com.quavatro.cyvozo.business.main.recommend.manager.RecyclerViewScrollManager;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import java.util.ArrayList;

public class HomeRecentView extends BaseTabView implements HomeLoopStarter, HomeListLoaderView {

    private HomeTabContentPresenter presenter;

    private FlingSpeedRecycleView recyclerView;
    private HomeContentAdapter contentAdapter;
    private HomeContentLoadMoreView loadMoreView;
    private SafeGridLayoutManager layoutManager;
    /**
     * Set when a load-more request starts and cleared only when a load-more result reaches
     * appendPageCards.
     */
    private boolean isLoadingMore = false;

    private boolean isFirst = true;

    public HomeRecentView(Context context) {
        super(context);
    }

    public HomeRecentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        // A tab page builds itself in init(), which ViewFactory calls (BaseTabView's init() does
        // not go on to onLoad()).
        super.init();

        setContentView(R.layout.layout_home_recent);

        initPresenter();
        initViews();
    }

    private void initViews() {
        createPageLoader(HomeRecentView.this);
        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);
        // Each item's span size comes from the adapter through getItemSpanSize.
        layoutManager = new SafeGridLayoutManager(getContext(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        contentAdapter = new HomeContentAdapter((Activity) getContext(), "home", "home");
        recyclerView.setAdapter(contentAdapter);
        loadMoreView = new HomeContentLoadMoreView(getContext(), "home");
        contentAdapter.addFooterView(loadMoreView);
        // An empty footer as tall as the home bottom-height dimension, added after the load-more
        // footer, so the list can scroll its last cards clear of the bottom area.
        View bottomTabEmptyView = new View(getContext());
        bottomTabEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.inke_home_bottom_height)));
        contentAdapter.addFooterView(bottomTabEmptyView);

        // scrollManager is an instance field initialiser, so it is already set when init runs
        // after construction.
        recyclerView.addOnScrollListener(scrollManager);
    }

    private void initPresenter() {
        this.presenter = new HomeTabContentPresenter(this);
    }

    private int getItemSpanSize(int position) {
        // Returns 1 for lookups that happen before the adapter exists.
        return contentAdapter == null ? 1 : contentAdapter.getSpanSize(position);
    }

    @Override
    public void markReady() {
        super.markReady();
        // Page type 0 is the first load when the tab becomes ready.
        loadData(0);
    }

    @Override
    public void refresh() {
        super.refresh();
        scrollToTopAndRefresh();
    }

    private void scrollToTopAndRefresh() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            // Page type 1 reloads from the start after jumping to the top.
            loadData(1);
        }
    }

    private void loadData(int pageType) {
        IKLog.info("onRefreshData-----" + pageType);
        this.presenter.requestPageData(pageType);
    }

    private RecyclerViewScrollManager scrollManager = new RecyclerViewScrollManager() {
        @Override
        public void onScrollBegin() {
        }

        @Override
        public boolean shouldLoadMore() {
            // Loads more only when no load is running, content exists and the finish tip is not
            // shown, and the last visible item is within two of the end; for example, with 20
            // content items this means position 18 or later.
            return !isLoadingMore && contentAdapter.getContentCount() > 0 && !loadMoreView.isFinishShown()
                    && scrollManager.lastVisiblePosition > 0 && scrollManager.lastVisiblePosition >= contentAdapter.getContentCount() - 2;
        }

        @Override
        public void onLoadMore() {
            loadMore();
        }

        @Override
        public boolean shouldRefreshOnIdle() {
            return false;
        }

        @Override
        public void refreshOnIdle() {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    private void loadMore() {
        isLoadingMore = true;
        // Page type 2; its result comes back through showHolders with isLoadMore set to true.
        this.presenter.requestPageData(2);
    }

    //////////////Loader接口//////////////////////

    @Override
    public void hideLoading() {
        this.pageLoader.hide();
    }

    public void updateEmptyView() {
    }

    public void showNoDataTip() {
        loadMoreView.showNoDataTip();
    }

    public void showContent() {
        this.pageLoader.showContent();
    }

    @Override
    public void showHolders(ArrayList<ListItem> data, boolean isLoadMore) {
        // A load-more result is appended; anything else replaces the whole list.
        if (isLoadMore) {
            appendPageCards(data);
        } else {
            showPageCards(data);
        }
    }

    @Override
    public void setNoDataView() {
        hideLoading();
        updateEmptyView();
        showNoDataTip();
    }

    private void showPageCards(ArrayList<ListItem> data) {
        hideLoading();
        // An empty first page or refresh clears the footer states and the old cards, then shows
        // the no-data tip.
        if (CollectionUtils.isEmpty(data)) {
            loadMoreView.hideAll();
            contentAdapter.clearData();
            showNoDataTip();
        } else {
            showContent();
            contentAdapter.clearData();
            setEmptyCards(data);
            contentAdapter.addData(data);
            // The finish tip is shown after every full page and every append.
            showNoMoreTip();
            contentAdapter.notifyDataSetChanged();
        }
        // After replacing content the list always jumps back to its first item.
        recyclerView.scrollToPosition(0);
    }

    private void setEmptyCards(ArrayList<ListItem> data) {
        if (data == null) {
            ArrayList<ListItem> pageCards = new ArrayList<>();
            contentAdapter.setData(pageCards);
        }
    }

    private void appendPageCards(ArrayList<ListItem> data) {
        // Cleared before the data check, so an empty load-more result still allows later scrolls
        // to request again.
        isLoadingMore = false;
        if (!CollectionUtils.isEmpty(data)) {
            contentAdapter.addData(data);
        }
        showNoMoreTip();
    }

    /**
     * 没有更多的时候
     */
    private void showNoMoreTip() {
        loadMoreView.showFinishTip("没有更多进房记录啦~");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateEmptyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        IKLog.info("HomeRecentView  onresume--->isFirst=" + isFirst);
        // As in the friend tab, only resumes after the first one refresh the list.
        if (!this.isFirst) {
            refresh();
        }
        this.isFirst = false;
    }

    @Override
    public void onRelease() {
        super.onRelease();

        this.isFirst = true;

        // The presenter is released and dropped when the tab is released.
        if (this.presenter != null) {
            this.presenter.release();
            this.presenter = null;
        }
    }

    @Override
    public void startLoop() {
        if (this.recyclerView != null) {
            // Scrolls smoothly back to the top; this tab has no other loop to start.
            this.recyclerView.smoothScrollToPosition(0);
        }
    }

    public FlingSpeedRecycleView getRecyclerView() {
        return recyclerView;
    }
}
