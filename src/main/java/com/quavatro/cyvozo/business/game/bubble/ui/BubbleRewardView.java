/*
 * Lists the user's bubble game rewards in pages of 20 fetched through the presenter, with a
 * loading spinner, an empty view that retries when tapped, and a footer once everything is loaded.
 * getFirstPage starts a fresh load, scrolling to the last row asks for the next page, and the
 * results come back through setData. setData appends or replaces rows and decides whether more
 * pages remain. The loading and hasMore flags keep a single request in flight and stop paging
 * after a short page.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.game.bubble.adapter.BubbleRewardAdapter;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleReward;
import com.quavatro.cyvozo.business.game.bubble.presenter.IGameBubblePresenter;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;

import java.util.ArrayList;
import java.util.List;

public class BubbleRewardView extends CustomBaseViewLinear implements View.OnClickListener {

    private InkeLoadingView loadingView;

    private RecyclerView recyclerView;
    private BubbleRewardAdapter adapter;

    /**
     * Rows the adapter shows; created on the first setData and reused after that.
     */
    private ArrayList<ListItem> items = null;

    private View emptyView;

    private IGameBubblePresenter presenter;

    /**
     * True from the moment a request is sent until setData receives its result.
     */
    private boolean loading;
    private boolean hasMore;

    private View.OnClickListener clickListener;

    public BubbleRewardView(Context context) {
        super(context);
    }

    public BubbleRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleRewardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_game_bubble_reward;
    }

    @Override
    protected void initViews() {
        this.findViewById(R.id.bubble_reward_back).setOnClickListener(this);

        loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);

        emptyView = findViewById(R.id.list_emptyview);
        emptyView.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        // 通常在确定RecyclerView的Item Size不会变化时来提升性能
        recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                boolean scrollToEnd = false;
                // Only a settled scroll counts, and only when the last visible row is the last row
                // in the adapter.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getAdapter() != null) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = lm.findLastVisibleItemPosition();
                    int itemCount = recyclerView.getAdapter().getItemCount();
                    // 是否滚动到底部的 时候， 加载下一页
                    if (lastVisibleItem == itemCount - 1) {
                        scrollToEnd = true;
                    }
                }

                // The next page is requested only when the previous page was full, no request is
                // pending and rows already exist.
                if (scrollToEnd && hasMore && !loading) {
                    if (adapter != null && !CollectionUtils.isEmpty(adapter.getItems())) {
                        loading = true;
                        getMorePage();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.isFastClick(v))
            return;

        switch (v.getId()) {
            case R.id.bubble_reward_back:
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                break;
            case R.id.list_emptyview:
                // Tapping the empty view retries from the first page.
                getFirstPage();
                break;
            default:
                break;

        }
    }

    public void setPresenter(IGameBubblePresenter present) {
        presenter = present;
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    /**
     * Requests the first 20 rewards from offset 0, shows the spinner and hides the empty view.
     */
    public void getFirstPage() {
        loading = true;
        loadingView.showLoading();
        emptyView.setVisibility(GONE);

        if (presenter != null)
            presenter.fetchRewards(0, 20);
    }

    /**
     * The offset is the number of rows loaded so far: after one full page the next call asks for
     * offset 20. No footer row exists at that point, because the footer is only added once hasMore
     * is false.
     */
    private void getMorePage() {
        loading = true;

        if (presenter != null)
            presenter.fetchRewards(adapter.getItems().size(), 20);
    }

    /**
     * Clears the loading state and assumes no more pages until this result shows otherwise. On
     * refresh, an empty result only shows the empty view and returns, leaving any old rows in
     * place; otherwise the old rows are dropped. Non-null rewards become type-1 rows. A result of
     * 20 or more sets hasMore, and a shorter one appends the type-2 footer row, which ends paging.
     */
    public void setData(List<GameBubbleReward.Reward> rewards, boolean refresh) {
        if (loadingView != null)
            loadingView.hideLoading();

        loading = false;
        hasMore = false;
        if (refresh) {
            if (CollectionUtils.isEmpty(rewards)) {
                this.emptyView.setVisibility(VISIBLE);
                return;
            } else {
                this.emptyView.setVisibility(GONE);
            }
        }

        if (items == null) {
            items = new ArrayList<ListItem>();
        }

        if (refresh) {
            items.clear();
        }

        int size = rewards.size();
        for (int i = 0; i < size; i++) {
            GameBubbleReward.Reward e = rewards.get(i);
            if (e != null) {
                items.add(new ListItem(1, e));
            }
        }

        if (rewards.size() >= 20) {
            hasMore = true;
        } else {
            // 没有更多时追加底部项
            items.add(new ListItem(2, 1));
        }

        updateAdapter();
    }

    /**
     * Creates the adapter once, passing it the presenter set at that time. The first call hands
     * the adapter the items list and attaches it; later calls only notify it of changes.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new BubbleRewardAdapter(getContext(), presenter);
        }

        if (recyclerView.getAdapter() == null) {
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
