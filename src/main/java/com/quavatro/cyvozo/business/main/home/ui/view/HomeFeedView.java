/*
 * Presents the paged home feed as a RecyclerView with a one-column grid layout. Its adapter
 * carries two footers: the load-more view and a spacer of bottom-bar height. HomeContentPresenter
 * is asked for pages with refresh type 0 on markReady, 1 on show, and 2 for load-more. It answers
 * through the HomeListView callbacks, which replace, append or insert items. Insert positions are
 * derived from the header count, the presenter's cache state and extraItemShown. The scroll
 * manager tracks scrolling and triggers load-more near the end. A HomeRefreshEvent restarts the
 * presenter's timer, and the super-admin check re-renders items when its result arrives.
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
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.HomeModelCache;
import com.quavatro.cyvozo.business.main.home.presenter.HomeContentPresenter;
import com.quavatro.cyvozo.business.main.home.contract.HomeListView;
import com.quavatro.cyvozo.business.main.home.contract.HomeLoopStarter;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeContentAdapter;
import com.quavatro.cyvozo.business.main.home.ui.event.HomeRefreshEvent;
import com.quavatro.cyvozo.business.main.recommend.manager.RecyclerViewScrollManager;
import com.quavatro.cyvozo.business.superadmin.view.SuperAdminViewContract;
import com.quavatro.cyvozo.business.superadmin.model.SuperAdminHelper;
import com.quavatro.cyvozo.business.superadmin.presenter.SuperAdminPresenter;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class HomeFeedView extends CyvoZoBaseView implements HomeListView, HomeLoopStarter, SuperAdminViewContract.SuperAdminListener {

    private FlingSpeedRecycleView recyclerView;
    private HomeContentAdapter adapter;
    private HomeContentPresenter presenter;
    private HomeContentLoadMoreView loadMoreView;
    private SuperAdminPresenter superAdminManager;
    private SafeGridLayoutManager layoutManager;
    /**
     * Kept by the scroll manager. hasData returns false while it is set.
     */
    private boolean isScrolling = false;
    /**
     * Blocks duplicate load-more requests. It is set in loadMore and cleared when appendData
     * receives the page.
     */
    private boolean isLoadingMore = false;
    /**
     * When set, it shifts getInsertPosition by one and takes one off the real-item count in
     * hasRealItems. Every refresh and every onShow2 resets it to false.
     */
    boolean extraItemShown = false;

    public HomeFeedView(Context context) {
        super(context);
    }

    public HomeFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Taken from ViewParam. Any tab other than index 0 shows the page loader's loading view during
     * setup.
     */
    private int tabIndex = 0;
    private String title2 = "";

    @Override
    public void onLoad() {
        super.onLoad();
        // The layout must be set before initRecyclerView looks up R.id.recyclerView.
        setContentView(R.layout.layout_home_feed);
        ViewParam viewParam = getViewParam();
        if (viewParam != null) {
            tabIndex = viewParam.index;
            title2 = viewParam.title;
        }
        initRecyclerView();
        initPresenter();
    }


    private void initRecyclerView() {
        // The page loader must exist before showLoadingView, just below, uses it.
        createPageLoader(this);
        if (tabIndex != 0) {
            showLoadingView();
        }
        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);
        // Converts 8dp to pixels; the decoration applies this gap above every item.
        recyclerView.addItemDecoration(new HomeFeedViewDecoration(DensityUtils.dpToPx(getContext(), 8.0f)));
        layoutManager = new SafeGridLayoutManager(getContext(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // This is asked per position during layout and delegates to the adapter through
                // getSpanSizeAt.
                return getSpanSizeAt(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeContentAdapter((Activity) getContext(), "home", "home");
        recyclerView.setAdapter(adapter);
        loadMoreView = new HomeContentLoadMoreView(getContext(), "home");
        // The load-more view is added as the first footer, and a blank spacer sized by
        // R.dimen.inke_home_bottom_height follows it.
        adapter.addFooterView(loadMoreView);
        View bottomTabEmptyView = new View(getContext());
        bottomTabEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.inke_home_bottom_height)));
        adapter.addFooterView(bottomTabEmptyView);
        recyclerView.addOnScrollListener(scrollManager);
    }

    private void initPresenter() {
        presenter = new HomeContentPresenter(this);
        superAdminManager = new SuperAdminPresenter();
        superAdminManager.setView(this);
        // The result arrives asynchronously through onSuperAdminResult.
        superAdminManager.checkPermission();
    }

    private int getSpanSizeAt(int position) {
        // Falls back to one span while the adapter has not been created yet.
        return (adapter == null) ? 1 : adapter.getSpanSize(position);
    }

    private void scrollToTopAndRefresh() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            // Refresh type 1 is used here; markReady uses 0 and loadMore uses 2.
            refreshData(1);
        }
    }

    private void refreshData(int refreshType) {
        IKLog.info("onRefreshData-----" + refreshType);
        extraItemShown = false;
        if (presenter != null) {
            // Stops the timer loop before any new request; the loop is restarted only by a
            // HomeRefreshEvent.
            presenter.stopTimerLoop();
            presenter.requestPageData(refreshType);
        }
    }

    private void loadMore() {
        // The flag is set before the request so shouldLoadMore refuses further triggers until
        // appendData runs.
        isLoadingMore = true;
        presenter.requestPageData(2);
    }

    @Override
    public void markReady() {
        super.markReady();
        refreshData(0);
    }

    public void onShow2() {
        // greenrobot EventBus rejects registering a subscriber twice, hence the check.
        // onAttachedToWindow applies the same guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        extraItemShown = false;
        scrollToTopAndRefresh();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showHolders(ArrayList<ListItem> pageCards, boolean isLoadMore) {
        // Load-more pages are appended; any other result replaces the list.
        if (isLoadMore) {
            appendData(pageCards);
        } else {
            showPageData(pageCards);
        }
    }

    @Override
    public void showHolder(ListItem inKeHolderModel) {
        if (adapter != null && presenter != null && inKeHolderModel != null) {
            hideLoadingView();
            if (!extraItemShown) {
                // Only a null data list is replaced, with a new empty one. The cast assumes the
                // adapter's list is an ArrayList.
                ensureList((ArrayList<ListItem>) adapter.getDataList());
            }
            int insertPos = getInsertPosition();
            adapter.insertItem(inKeHolderModel, insertPos);
            updateLoadMoreState();
            // After inserting one item, the list jumps to the top so that item is in view.
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void hideLoading() {
        // The cache is merged only when the scroll manager is idle and hasData is false. That
        // means isScrolling is still set, or the list has content, is scrolled off the top, and
        // its first visible item is not type 2.
        if (scrollManager != null && scrollManager.isIdle() && !hasData()) {
            loadScrollCache();
        }
    }

    private void loadScrollCache() {
        ArrayList<ListItem> scrollPreviousDatas = HomeModelCache.getInstance().takeHolders();
        if (!CollectionUtils.isEmpty(scrollPreviousDatas)) {
            hideLoadingView();
            if (!extraItemShown) {
                ensureList((ArrayList<ListItem>) adapter.getDataList());
            }
            int insertPos = getInsertPosition();
            // The cached holders go in as one block at the insert position. Notifying the same
            // start and size keeps the adapter in step without a full rebind.
            adapter.getDataList().addAll(insertPos, scrollPreviousDatas);
            adapter.notifyItemRangeInserted(insertPos, scrollPreviousDatas.size());
            updateLoadMoreState();
        }
    }

    @Override
    public void setNoDataView() {
        // Shows the page loader's empty view and the footer's no-data tip.
        showEmptyView();
        showLoading();
        showLoadMoreEmpty();
    }

    @Override
    public boolean hasData() {
        // Returns true only when the list is settled and at the top. The example: idle, not
        // scrolling, and either no content, unable to scroll up, or a type 2 first item.
        return recyclerView != null
                && scrollManager.isIdle()
                && !isScrolling
                && (adapter.getContentCount() == 0 || !recyclerView.canScrollVertically(-1) || isFirstItemSpecial());
    }

    public int getInsertPosition() {
        // With one header, an empty cache gives 2, or 3 when extraItemShown is set. A non-empty
        // cache gives 1, or 2.
        int i = presenter.isCacheEmpty() ? (adapter.getHeaderCount() + 1) : adapter.getHeaderCount();
        return extraItemShown ? i + 1 : i;
    }

    private boolean isFirstItemSpecial() {
        boolean z = false;
        ArrayList<ListItem> inKeHolderModels = (ArrayList<ListItem>) adapter.getDataList();
        int firstVisibleItemPosition = scrollManager.firstVisiblePosition;
        // The type 2 check applies only when the first visible position is 0 and lies inside the
        // data list.
        if (firstVisibleItemPosition == 0 && !CollectionUtils.isEmpty(inKeHolderModels) && firstVisibleItemPosition < inKeHolderModels.size()) {
            ListItem inKeHolderModel = inKeHolderModels.get(firstVisibleItemPosition);
            if (inKeHolderModel != null && inKeHolderModel.getType() == 2) {
                z = true;
            }
        }
        return z;
    }

    public void showLoadingView() {
        pageLoader.showLoadingView();
    }

    private void showEmptyView() {
        pageLoader.showEmptyView();
    }

    public void showLoadMoreEmpty() {
        loadMoreView.showNoDataTip();
    }

    public void hideLoadingView() {
        pageLoader.hideLoadingView();
    }

    private void showPageData(ArrayList<ListItem> pageCards) {
        // The empty view is shown in both branches; the non-empty branch then hides the loading
        // view.
        showEmptyView();
        if (CollectionUtils.isEmpty(pageCards)) {
            // An empty page clears the adapter and leaves the footer on the no-data tip.
            loadMoreView.hideAll();
            adapter.clearData();
            showLoadMoreEmpty();
        } else {
            hideLoadingView();
            adapter.clearData();
            ensureList(pageCards);
            adapter.addDataList(pageCards);
            // A page of fewer than 20 items is treated as the last one whatever the presenter
            // says. For example, 15 items show the "no more" footer at once. With 20 or more,
            // presenter.hasMoreData decides.
            if (pageCards.size() < 20) {
                loadMoreView.showNoMoreData();
            } else {
                updateLoadMoreState();
            }
            adapter.notifyDataSetChanged();
        }
        // Both branches finish at the top of the list.
        recyclerView.scrollToPosition(0);
    }

    private void ensureList(ArrayList<ListItem> pageCards) {
        if (pageCards == null) {
            ArrayList<ListItem> pageCards1 = new ArrayList<>();
            adapter.setDataList(pageCards1);
        }
    }

    private void appendData(ArrayList<ListItem> pageCards) {
        // The flag is cleared before the check, so an empty page also ends the load-more state and
        // shows "no more data".
        isLoadingMore = false;
        if (!CollectionUtils.isEmpty(pageCards)) {
            adapter.addDataList(pageCards);
            updateLoadMoreState();
        } else {
            loadMoreView.showNoMoreData();
        }
    }

    private void updateLoadMoreState() {
        // If more data exists, the loading layout shows. Otherwise the footer shows "no more" when
        // real items remain, or the no-data tip with its icon.
        if (presenter.hasMoreData()) {
            loadMoreView.showLoadMore();
        } else {
            if (hasRealItems()) {
                loadMoreView.showNoMoreData();
            } else {
                loadMoreView.showNoData();
            }
        }
    }

    private boolean hasRealItems() {
        // Slots reserved in getInsertPosition are subtracted. For example, 2 content items with an
        // empty cache and extraItemShown set give 2 - 1 - 1 = 0, so the result is false.
        int realItemCount = adapter.getContentCount();
        int dataCount = realItemCount;
        if (presenter.isCacheEmpty()) {
            dataCount--;
        }
        if (extraItemShown) {
            dataCount--;
        }
        return dataCount > 0;
    }

    /**
     * Delivered on the main thread by EventBus through the onEventMainThread method name. The
     * timer restarts only when the presenter is not already active.
     */
    public void onEventMainThread(HomeRefreshEvent event) {
        if (!presenter.isActive()) {
            presenter.startTimerLoop();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (presenter != null) {
            // While hidden, all presenter tasks stop and events are unsubscribed. onShow2 and
            // onAttachedToWindow register again.
            presenter.stopAllTasks();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (presenter != null) {
            presenter.destroy();
            // Nulling the presenter makes refreshData a no-op after release.
            presenter = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (null != superAdminManager) {
            // Detaches this view from the super-admin presenter so a late result is not delivered
            // to it.
            superAdminManager.setView(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSuperAdminResult(boolean isSuperAdmin) {
        // Stores the flag globally, then rebinds every item so the rows reflect it.
        SuperAdminHelper.setIsSuperAdmin(isSuperAdmin);
        adapter.notifyDataSetChanged();
    }

    private RecyclerViewScrollManager scrollManager = new RecyclerViewScrollManager() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any state other than idle, such as dragging or settling, counts as scrolling.
            isScrolling = (newState != RecyclerView.SCROLL_STATE_IDLE);
        }

        @Override
        public void onScrollBegin() {
            isScrolling = true;
        }

        @Override
        public boolean shouldLoadMore() {
            // The list must have content, no load already running, and no finish footer shown. The
            // last visible position must also be at least content count - 2. For example, with 20
            // items, position 18 triggers if the presenter still has more data.
            return !isLoadingMore
                    && adapter.getContentCount() > 0
                    && !loadMoreView.isFinishShown()
                    && scrollManager.lastVisiblePosition > 0
                    && scrollManager.lastVisiblePosition >= adapter.getContentCount() - 2
                    && presenter.hasMoreData();
        }

        @Override
        public void onLoadMore() {
            loadMore();
        }

        @Override
        public boolean shouldRefreshOnIdle() {
            // Refresh on idle is turned off for this list.
            return false;
        }

        @Override
        public void refreshOnIdle() {
        }
    };

    @Override
    public void startLoop() {
        if (recyclerView != null) {
            // The HomeLoopStarter hook only smooth-scrolls back to the first position.
            recyclerView.smoothScrollToPosition(0);
        }
    }

}
