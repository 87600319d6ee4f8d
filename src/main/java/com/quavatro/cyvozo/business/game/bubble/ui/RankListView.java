/*
 * Shows a paged ranking list as a tab page. init builds a single-column RecyclerView with
 * RankListAdapter and a scroll listener. onShow fetches from offset 0, and loadMore fetches from
 * offset ranks.size(); each asks the presenter for up to 200 rows under the current catalog and
 * sets loading to true. setRank takes the results, appends them or replaces the list, rebuilds
 * every adapter model and sets the footer. When scrolling is idle it also updates the loading and
 * empty states. setPresent and setCatalog must come before onShow, because a null presenter means
 * no fetch is made.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.game.bubble.presenter.IGameBubblePresenter;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleRank;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeHeadAndFootBaseAdapter;
import com.quavatro.cyvozo.business.main.recommend.manager.RecyclerViewScrollManager;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RankListView extends BaseTabView implements View.OnClickListener {

    /**
     * Stays null until setPresent; while null, onShow and loadMore still set loading and show the
     * loader but request nothing.
     */
    IGameBubblePresenter presenter;
    RankListAdapter adapter;
    /**
     * All rows received so far; its size is the offset for the next page and also picks the footer
     * text.
     */
    List<GameBubbleRank.Rank> ranks = new ArrayList<>();
    /**
     * Set by each fetch and cleared only in setRank; while true, shouldLoadMore refuses to trigger
     * another page.
     */
    boolean loading = false;
    /**
     * Starts true; setRank sets it to false on every call.
     */
    boolean hasMore = true;
    /**
     * Passed unchanged as the first argument of every fetchRank call.
     */
    int catalog;

    /**
     * Inflated on the first getFooter call and reused afterwards, so add and remove always refer
     * to the same instance.
     */
    View footerView;

    public RankListView(Context context) {
        super(context);
    }

    public RankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static class RankListAdapter extends HomeHeadAndFootBaseAdapter {
        public RankListAdapter(Context context) {
            // The cast means this view must be built with an Activity context, or construction
            // throws ClassCastException.
            super((Activity) context);
        }

        @Override
        public BaseRecycleViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            BaseRecycleViewHolder holder = null;
            // Only view type 1 gets a holder, which is the type toAdapterModels gives every row;
            // any other type returns null.
            switch (viewType) {
                case 1:
                    holder = RankListHolder.createViewHolder(inflater, parent);
                    break;
                default:
                    break;
            }
            return holder;
        }
    }

    private static class RankListHolder extends BaseRecycleViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView valueView;
        private ImageView unitView;

        public RankListHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.rank_avatar);
            nameView = (TextView) itemView.findViewById(R.id.rank_name);
            valueView = (TextView) itemView.findViewById(R.id.rank_value);
            unitView = (ImageView) itemView.findViewById(R.id.rank_unit);
        }

        public static BaseRecycleViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            View content = inflater.inflate(R.layout.layout_game_bubble_rank_list_item, parent, false);
            return new RankListHolder(content);
        }

        @Override
        public void bindData(Object data, int pos) {
            // Data that is not a Rank is ignored, so the recycled views keep whatever they showed
            // before.
            if (data instanceof GameBubbleRank.Rank) {
                GameBubbleRank.Rank rank = (GameBubbleRank.Rank) data;
                valueView.setText(formatReward(rank.reward));
                // When user is null, the avatar shows the bundled resource and the name is cleared,
                // so a recycled holder does not keep the previous row's values.
                if (rank.user != null) {
                    String url;
                    // A null or empty portrait falls back to the bundled resource URI; otherwise
                    // the portrait is passed through ImageUrlBuilder.toProxyUrl.
                    if (TextUtils.isEmpty(rank.user.portrait)) {
                        url = "res://com.quavatro.cyvozo/2131231102";
                    } else {
                        url = getPortraitUrl(rank.user.portrait);
                    }
                    ImageLoader.loadImage(avatarView, url, ImageRequest.CacheChoice.SMALL);
                    nameView.setText(rank.user.nick);
                } else {
                    ImageLoader.loadImage(avatarView, "res://com.quavatro.cyvozo/2131231102", ImageRequest.CacheChoice.SMALL);
                    nameView.setText("");
                }
            }
        }

        private String getPortraitUrl(String portrait) {
            return ImageUrlBuilder.toProxyUrl(portrait);
        }

        /**
         * Returns "-" for null, empty or non-digit text such as "-5" or "1.5". Values of 99999000
         * and up return "9999.9W+". Values above 1000000 are divided by 10000 and cut to one
         * decimal, so 1234567 gives 123.4567 and then "123.4W". Exactly 1000000 or less is printed
         * as is, so 1000000 gives "1000000".
         */
        private String formatReward(String reward) {
            String s;
            if (!TextUtils.isEmpty(reward) && TextUtils.isDigitsOnly(reward)) {
                int value = Integer.parseInt(reward);
                if (value >= 99999000) {
                    s = "9999.9W+";
                } else if (value > 1000000) {
                    DecimalFormat df = new DecimalFormat("#.0");
                    // DOWN truncates rather than rounds, so 99989999 shows as 9998.9W and not
                    // 9999.0W.
                    df.setRoundingMode(RoundingMode.DOWN);
                    s = String.format(Locale.getDefault(), "%sW", df.format(value / 10000.0f));
                } else {
                    s = String.valueOf(value);
                }
            } else {
                s = "-";
            }
            return s;
        }
    }

    /**
     * Drives paging from scroll position; its base class supplies lastVisiblePosition and isIdle,
     * which setRank also reads.
     */
    private RecyclerViewScrollManager scrollListener = new RecyclerViewScrollManager() {
        @Override
        public void onScrollStateChanged(RecyclerView recycler, int newState) {
            super.onScrollStateChanged(recycler, newState);
            if (isIdle() && adapter.getContentCount() > 0 && recycler.canScrollVertically(-1)) {
            }
        }

        @Override
        public void onScrollBegin() {
        }

        @Override
        public boolean shouldRefreshOnIdle() {
            return false;
        }

        @Override
        public boolean shouldLoadMore() {
            return !loading && adapter.getContentCount() > 0
                    && lastVisiblePosition > 0
                    && lastVisiblePosition >= adapter.getContentCount() - 4
                    && hasMore;
        }

        @Override
        public void onLoadMore() {
            loadMore();
        }

        @Override
        public void refreshOnIdle() {
        }
    };

    /**
     * Wraps each rank as a ListItem of type 1 in list order; null or empty input gives an empty
     * list, never null.
     */
    public static List<ListItem> toAdapterModels(List<GameBubbleRank.Rank> ranks) {
        List<ListItem> models = new ArrayList<>();
        if (ranks != null && !ranks.isEmpty()) {
            for (GameBubbleRank.Rank rank : ranks) {
                ListItem model = new ListItem(1, rank);
                models.add(model);
            }
        }
        return models;
    }

    @Override
    public void setViewParam(ViewParam viewParam) {
        super.setViewParam(viewParam);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.layout_game_bubble_rank_list);
        // Creates pageLoader on view_content; loadMore, onShow and refreshListState use it to show
        // and hide the loading state.
        createPageLoader((ViewGroup) findViewById(R.id.view_content));

        FlingSpeedRecycleView recycle = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
        recycle.setFlingSpeedY(0.7d);
        recycle.setHasFixedSize(true);

        // A span count of 1 makes the grid a single vertical column.
        SafeGridLayoutManager manager = new SafeGridLayoutManager(getContext(), 1);
        recycle.setLayoutManager(manager);
        adapter = new RankListAdapter(getContext());
        recycle.setAdapter(adapter);
        recycle.addOnScrollListener(scrollListener);

        // This first listener is replaced later: showEmptyView sets onClick, and hideEmptyView
        // clears it.
        findViewById(R.id.list_empty_view).setOnClickListener((v) -> loadMore());
    }

    private void loadMore() {
        IKLog.debug("Bubble.loadMore()");
        loading = true;
        // The full-page loader appears only for the first page; later pages load without hiding
        // the rows.
        if (ranks.isEmpty()) {
            pageLoader.showLoading();
            hideEmptyView();
        }
        if (presenter != null) {
            // Uses ranks.size() as the offset, so after 200 rows the next request starts at 200.
            presenter.fetchRank(catalog, ranks.size(), 200);
        }
    }

    public void setPresent(IGameBubblePresenter present) {
        this.presenter = present;
    }

    public void setCatalog(int catalog) {
        this.catalog = catalog;
    }

    public void onShow() {
        IKLog.debug("Bubble.onShow()");
        loading = true;
        if (ranks.isEmpty()) {
            pageLoader.showLoading();
            hideEmptyView();
        }
        if (presenter != null) {
            // Always starts from offset 0, even if ranks already holds rows.
            presenter.fetchRank(catalog, 0, 200);
        }
    }

    /**
     * list must be non-null because addAll is called on it. With refresh set, the previous rows
     * are dropped before the new ones are added.
     */
    public void setRank(List<GameBubbleRank.Rank> list, boolean refresh) {
        IKLog.debug("Bubble.setRank():list = " + list + ", refresh = " + refresh);
        loading = false;
        hasMore = false;
        if (refresh) {
            ranks.clear();
        }
        ranks.addAll(list);
        // Rebuilds the models from the whole accumulated list, not only from the new page.
        adapter.setData(toAdapterModels(ranks));
        // hasMore was just set to false, so the footer is added whenever there is at least one row
        // and removed when there are none.
        if (!hasMore && adapter.getContentCount() > 0) {
            addFooter();
        } else {
            removeFooter();
        }
        // The adapter is notified, and the loader and empty view are updated, only while scrolling
        // is idle.
        if (scrollListener.isIdle()) {
            refreshListState();
        }
    }

    private void refreshListState() {
        IKLog.debug("Bubble.dealIdleState()");
        // This notify is the only one here, so the new models show only after this runs.
        adapter.notifyDataSetChanged();
        pageLoader.hideLoading();
        if (adapter.getContentCount() <= 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    private void showEmptyView() {
        findViewById(R.id.list_empty_view).setVisibility(VISIBLE);
        // Making the empty view visible also routes its clicks to onClick.
        findViewById(R.id.list_empty_view).setOnClickListener(this);
    }

    private void hideEmptyView() {
        findViewById(R.id.list_empty_view).setVisibility(GONE);
        // A hidden empty view gets no click listener, which also drops the one set in init.
        findViewById(R.id.list_empty_view).setOnClickListener(null);
    }

    private void addFooter() {
        // Removing first keeps the single footer instance from being attached twice.
        removeFooter();
        adapter.addFooterView(getFooter());
    }

    private void removeFooter() {
        adapter.removeFooterView(getFooter());
    }

    private View getFooter() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_game_bubble_rank_list_footer, this, false);
        }
        TextView text = (TextView) footerView.findViewById(R.id.bubble_footer);
        // The text is chosen on every call: 200 or more rows shows the limit text, and fewer, such
        // as 150, shows the finish text.
        if (ranks.size() >= 200)
            text.setText(R.string.bubble_footer_limit200);
        else
            text.setText(R.string.bubble_footer_finish);
        return footerView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_empty_view:
                // Reloads only while the list is still empty, so a click after rows have arrived
                // does nothing.
                if (adapter.getContentCount() <= 0) {
                    loadMore();
                }
                break;
        }
    }

}
