/*
 * Shows the room's contributor ranking as a vertical list inside a pull-to-refresh frame. The data
 * lives in a ContributorContract.ContributorView presenter, which this view reads but does not
 * own. Pulling down calls presenter.refresh, and onLoadEnd closes the header again. Scrolling down
 * to the last row calls presenter.loadMore once, and nothing more is asked until the presenter
 * calls back onLoadStart. The adapter gets the presenter's getContributions2 list, and a row click
 * indexes that same list to send the tapped user to LiveRouter. GiftItemView sets this view as the
 * presenter's callback, so the presenter drives onLoadStart and onLoadEnd.
 */
package com.quavatro.cyvozo.business.room.bottomvp.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.ui.recycleview.other.RecyclerLoadMoreHelper;
import com.quavatro.cyvozo.base.ui.util.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.main.ui.TabTopRefreshChecker;
import com.quavatro.cyvozo.business.room.bottomvp.ContributorContract;
import com.quavatro.cyvozo.business.room.bottomvp.entity.ContributorItemModel;
import com.quavatro.cyvozo.business.room.bottomvp.ui.adapter.ContributorListAdapter;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 贡献榜列表
 */
public class ContributorListView extends CustomBaseViewLinear implements ContributorContract.ContributorCallback {
    private final String TAG = GiftListView.class.getName();

    private FlingSpeedRecycleView recyclerView;
    private ContributorListAdapter adapter;
    private TextView emptyView;
    private ContributorContract.ContributorView presenter;
    /**
     * Set when a load-more request is sent and cleared in onLoadStart; while it is true, scroll
     * events send no new request.
     */
    private boolean loadingMore = false;
    private PullToRefresh pullRefresh;
    /**
     * Time in ms of the last pull that started a refresh; it is 0 until the first one, so the
     * first pull always refreshes.
     */
    private long lastRefreshTime;

    public ContributorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContributorListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the presenter before setupAdapter, which reads it. setupAdapter also uses the adapter
     * built in initViews, so it relies on initViews having run inside super(context).
     */
    public ContributorListView(Context context, ContributorContract.ContributorView presenter) {
        super(context);

        this.presenter = presenter;
        setupAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contributor_list_view;
    }

    @Override
    protected void initViews() {
        emptyView = (TextView) findViewById(R.id.tv_list_empty);
        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.lv_contributor_list);
        adapter = new ContributorListAdapter(getContext());

        recyclerView.setAdapter(adapter);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Changes take zero time, so rows redrawn by notifyDataSetChanged update with no change
        // animation.
        itemAnimator.setChangeDuration(0);

        pullRefresh = (PullToRefresh) findViewById(R.id.pull_refresh);
        pullRefresh.setPtrHandler(new TabTopRefreshChecker(pullRefresh, 0) {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Logger.info(TAG, "onRefreshBegin");
                // A pull within 1000 ms of the last accepted one closes the header without asking
                // the presenter. For example, a refresh at 5000 ms and a pull at 5600 ms differ by
                // 600, so onLoadEnd runs. Otherwise the time is recorded and a refresh is
                // requested.
                if (-1 != lastRefreshTime && Math.abs(System.currentTimeMillis() - lastRefreshTime) < 1 * 1000) {
                    onLoadEnd();
                } else {
                    lastRefreshTime = System.currentTimeMillis();
                    startRefresh();
                    presenter.refresh();
                }
            }
        });

        final RecyclerLoadMoreHelper mRecyclerViewHelper = RecyclerLoadMoreHelper.create(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int itemCount;
            int lastVisiblePosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls (dy > 0) are checked, and none while a load-more is in
                // flight.
                if (dy <= 0 || loadingMore || adapter == null) {
                    return;
                }

                itemCount = adapter.getItemCount();
                lastVisiblePosition = mRecyclerViewHelper.findLastVisibleItemPosition();
                // Loads more once the last row is visible: with 20 items, reaching position 19
                // sends one loadMore and sets loadingMore, so later scroll events do nothing until
                // onLoadStart.
                if (lastVisiblePosition >= itemCount - 1) {
                    loadingMore = true;
                    // 上拉加载
                    presenter.loadMore();
                }
            }
        });

        adapter.setOnItemClick(new ItemClickListener() {
            @Override
            public void onItemClick(View v, BaseRecycleViewHolder holder, int position) {
                // position indexes the presenter's list, the same list handed to the adapter in
                // setupAdapter.
                ContributorItemModel.ContributionsBean bean = presenter.getContributions2().get(position);

                if (bean != null) {
                    // The tapped contributor's user is posted only if the bean exists and a
                    // LiveRouter service is available.
                    LiveRouter liveRouter = ServiceCenter.get(LiveRouter.class);
                    if (liveRouter != null) {
                        liveRouter.postUserUpdate(bean.getUser());
                    }
                }
            }
        });
    }

    private int getCanRefreshHeight() {
        return DensityUtils.dpToPx(ResourceUtils.getAppContext(), 44);
    }

    @Override
    public void onLoadStart() {
        // Re-arms load-more and redraws every row, because the presenter has new data for the list
        // the adapter shows.
        loadingMore = false;
        updateEmptyState();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void startRefresh() {
        pullRefresh.triggerRefresh();
    }

    @Override
    public void onLoadEnd() {
        // Closes the refresh header; it also ends a pull that the 1000 ms guard skipped.
        pullRefresh.completeRefresh();
    }

    private void setupAdapter() {
        adapter.setItems(presenter.getContributions2());
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Views built from XML have no presenter, so their visibility stays as laid out.
        if (presenter == null) {
            return;
        }

        if (presenter.hasMore()) {
            if (emptyView.getVisibility() != VISIBLE) {
                emptyView.setVisibility(VISIBLE);
            }
            if (pullRefresh.getVisibility() != GONE) {
                pullRefresh.setVisibility(GONE);
            }
        } else {
            if (emptyView.getVisibility() != GONE) {
                emptyView.setVisibility(GONE);
            }
            if (pullRefresh.getVisibility() != VISIBLE) {
                pullRefresh.setVisibility(VISIBLE);
            }
        }
    }
}
