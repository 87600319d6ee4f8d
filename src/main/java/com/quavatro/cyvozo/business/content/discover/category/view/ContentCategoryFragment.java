/*
 * Shows a category's live rooms in a two-column grid with banner rows on top, as the view side of
 * the contract. On view creation it reads the arguments, sets the presenter's keyword, requests
 * tickers and the first item load, and installs pull-to-refresh, a scroll listener and grid
 * spacing. Starting a drag stops the presenter's part timer and reaching idle restarts it. Row
 * redraws after a live refresh happen only while idle. Positions sent to the presenter exclude
 * banner rows, which the adapter places first.
 */
package com.quavatro.cyvozo.business.content.discover.category.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.ui.refresh.RefreshPositionChecker;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.content.discover.category.ContentCategoryContract;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.tab.entity.LiveTabTickerListModel;
import com.quavatro.cyvozo.business.tab.presenter.TabTickerPresenter;
import com.quavatro.cyvozo.business.tab.view.TabBannerView2;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class ContentCategoryFragment extends CyvoZoBaseFragment implements ContentCategoryContract.CategoryView,
        TabBannerView2 {

    private RecyclerView recyclerView;
    private ContentCategoryContract.CategoryPresenter presenter;
    private String keyword;
    private InkePullToRefresh refreshLayout;
    private ContentCategoryListAdapter adapter;
    private TabTickerPresenter tabPresenter;
    private View emptyView;
    private String categoryKey;

    private int lastVisiblePos;
    /**
     * Latest scroll state, read by isIdle.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private long lastScrollTime;
    /**
     * Makes stopTimers run only when a drag starts from rest, not when a drag interrupts a fling.
     */
    private boolean wasIdle = true;

    public ContentCategoryFragment() {
        tabPresenter = new TabTickerPresenter(this);
    }

    public static ContentCategoryFragment newInstance() {
        return new ContentCategoryFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_fragment_category_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        keyword = bundle.getString("keyword", "");
        categoryKey = bundle.getString("category_key", "");
        bundle.getString("discovery_key", "");
        String title =  bundle.getString("title_name", "");
        bundle.getString("category_pos", "");
        // The presenter is loaded by categoryKey, not by the keyword argument, and must already be
        // set by the activity.
        presenter.setKeyword(categoryKey);

        TextView titleView = (TextView)view.findViewById(R.id.title);
        titleView.setText(title);

        emptyView = view.findViewById(R.id.content_category_list_empty);
        view.findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
        recyclerView = (RecyclerView) view.findViewById(R.id.content_category_list);
        recyclerView.setHasFixedSize(true);
        adapter = new ContentCategoryListAdapter(getContext(), categoryKey);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridItemDecoration());

        final SafeGridLayoutManager layoutManager = new SafeGridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    int viewType = adapter.getItemViewType(position);
                    return viewType == adapter.liveViewType ? 1 : 2;
                } else {
                    return layoutManager.getSpanCount();
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = (InkePullToRefresh) view.findViewById(R.id.content_category_list_refresh);
        refreshLayout.setPtrHandler(new RefreshPositionChecker(getContext(), refreshLayout) {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.refresh();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && wasIdle) {
                    presenter.stopTimers();
                    lastVisiblePos = glm.findLastVisibleItemPosition();
                    lastScrollTime = System.currentTimeMillis();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // stopTimers zeroed the presenter's lastScrollTime, so the restarted timer's
                    // first tick refreshes the visible rows at once.
                    presenter.startPartTimer2();
                }

                wasIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        tabPresenter.loadTickers(categoryKey);

        presenter.loadItems();

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                // Returning true rebinds changed rows into the same holder, avoiding a crossfade
                // between old and new views on notifyItemRangeChanged.
                return true;
            }
        };
        recyclerView.setItemAnimator(itemAnimator);
    }

    public void setPresenter(ContentCategoryContract.CategoryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setBanner(final LiveTabTickerListModel tickers) {
        if(tickers != null && !CollectionUtils.isEmpty(tickers.data)) {
            adapter.addTicker(tickers);
        }
    }

    @Override
    public void showItems(final ArrayList<HallItemModel> dataList){
        // The adapter is updated on the main thread whatever thread the presenter calls from.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
            }
        });

        // The 100 ms delay lets the grid lay out the new items before the visible range is
        // measured for the live refresh.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] range = getVisibleRange();
                presenter.refreshLiveRange(range[0], range[1]);
            }
        }, 100);
    }

    @Override
    public void refreshVisibleItems() {
        // Skips the redraw while scrolling. Rows scrolled into view bind with the already updated
        // data anyway.
        if (adapter != null && isIdle()) {
            int[] range = getVisibleRange();
            // Adds the ticker count back to get adapter positions. Example: one ticker and range
            // [0, 3] redraw adapter positions 1 to 4, count 4.
            adapter.notifyItemRangeChanged(range[0] + adapter.getTickerCount(), range[1] - range[0] + 1);
        }
    }

    public boolean isIdle() {
        return scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    public void finishRefresh() {
        refreshLayout.refreshComplete();
    }

    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public int[] getVisibleRange() {
        int [] range = null;
        if (recyclerView != null) {
            range = new int[2];
            GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
            // Banner rows are subtracted and negatives clamped to 0. Example: one ticker with
            // position 0 first visible gives -1, then 0.
            int firstVisiblePos = glm.findFirstVisibleItemPosition()-adapter.getTickerCount();
            int lastVisiblePos = glm.findLastVisibleItemPosition()-adapter.getTickerCount();
            if(firstVisiblePos < 0) {
                firstVisiblePos = 0;
            }
            if(lastVisiblePos < 0) {
                lastVisiblePos = 0;
            }
            range[0] = firstVisiblePos;
            range[1] = lastVisiblePos;
        }
        return range;
    }

    // Two-column spacing for live items; banner rows get no offsets.
    private class GridItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = layoutParams.getViewLayoutPosition();
            // Spacing scales with screen width. Example: width 1080 gives 28 and 46, so the inner
            // gap per item is 14 and the vertical gap is 46 plus 2 dip.
            int halfHorizontalSpacing = (int) (ResourceUtils.getInstance().getScreenWidth() * 0.026);
            int horizontalSpacing = (int) (ResourceUtils.getInstance().getScreenWidth() * 0.043);
            int verticalSpacing = horizontalSpacing + getContext().getResources().getDimensionPixelOffset(R.dimen.dimens_dip_2);
            if (position < adapter.getTickerCount()) {
                outRect.set(0, 0, 0, 0);
            } else {
                position = position - adapter.getTickerCount();
                // Even item indexes are the left column: a wide outer left margin and a narrow
                // inner right one, mirrored for odd indexes.
                if (position % 2 == 0) {
                    outRect.set(horizontalSpacing, verticalSpacing, halfHorizontalSpacing / 2, 0);
                } else {
                    outRect.set(halfHorizontalSpacing / 2, verticalSpacing, horizontalSpacing, 0);
                }
            }
        }
    }

}
