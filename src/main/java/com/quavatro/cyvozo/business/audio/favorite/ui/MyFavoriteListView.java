/*
 * Shows the current user's favorited rooms as a paged, pull-to-refresh list. resetAndLoad and the
 * scroll-driven onLoadMore both call loadPage, which asks FavoriteModelImpl.getFavoriteList for 20
 * items at a time. Its callback hands the result to updateList, which appends it to liveModels,
 * rebuilds the adapter items and sets hasMore, the footer and the empty state. loading2, hasMore
 * and page are shared by these paths and gate every request, so only one page is in flight at
 * once. onLoad creates the adapter, views and page loader that the other methods use, and
 * onRelease cancels pending subscriptions.
 */
package com.quavatro.cyvozo.business.audio.favorite.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.ui.refresh.TabAwareRefreshHandler;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.favorite.FavoriteModelImpl;
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteMyList;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeHeadAndFootBaseAdapter;
import com.quavatro.cyvozo.business.main.recommend.manager.RecyclerViewScrollManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMytabCollectionClick;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MyFavoriteListView extends CyvoZoBaseView {

    /**
     * Holds every request and delayed-refresh subscription this view starts, so onRelease can
     * cancel them together.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Inflated once by getFooter and then reused, so the remove and add calls act on the same
     * view.
     */
    View footerView;
    /**
     * True while a favorites request is in flight. loadPage, shouldLoadMore and the pull handler
     * all skip new work while it is set.
     */
    boolean loading2 = false;
    private View networkErrorView;

    private GlobalTitleBar titleBar;

    /**
     * On each resume, updates the network-error view. If that view is not shown and the adapter
     * holds no items, loading restarts from page 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        hasData();
        if (!networkErrorView.isShown() && adapter.getItemCount() <= 0) {
            resetAndLoad();
        }
    }

    /**
     * Shows the error view only for NO_AVAILABLE_NETWORK and hides it only for NET_WORK_OK. Any
     * other mode leaves it as it was.
     */
    private void hasData() {// 网络异常显示
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            networkErrorView.setVisibility(View.VISIBLE);
        } else if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels every pending load and delayed auto-refresh subscription before the base release
     * runs.
     */
    @Override
    public void onRelease() {
        if (subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
        super.onRelease();
    }

    private View emptyView;

    private FavoriteListAdapter adapter;
    /**
     * Becomes false when a page returns fewer than 20 items or fails. Only resetAndLoad sets it
     * back to true.
     */
    private boolean hasMore = true;
    /**
     * Number of the last page requested, where 1 is the first page.
     */
    private int page = 1;

    private RecyclerViewScrollManager scrollManager = new RecyclerViewScrollManager() {

        @Override
        public void onScrollBegin() {
        }

        @Override
        public boolean shouldLoadMore() {
            // Loads more only when items are shown, no request is running, more pages are expected
            // and the last visible position is within four of the end. For example, with 20 items,
            // position 16 or later asks for page 2.
            return !loading2 && adapter.getContentCount() > 0 && lastVisiblePosition > 0 && lastVisiblePosition >= adapter.getContentCount() - 4 && hasMore;
        }

        @Override
        public void onLoadMore() {
            // page is incremented before loadPage reads it, so 1 becomes 2 and the next page is
            // requested.
            loadPage(++page, 20);
        }

        @Override
        public boolean shouldRefreshOnIdle() {
            // Idle refresh is off. New data comes only from pull-to-refresh, resume, a tap on the
            // empty view and paging.
            return false;
        }

        @Override
        public void refreshOnIdle() {
        }

        // When scrolling stops against the top or bottom edge with content present, this applies
        // the notify and empty-state update that updateList put off during the scroll.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (isIdle()) {
                if (adapter.getContentCount() > 0) {
                    boolean stopToLast = !recyclerView.canScrollVertically(-1) || !recyclerView.canScrollVertically(1);
                    if (stopToLast) {
                        updateEmptyState();
                    }
                }
            }
        }
    };

    public MyFavoriteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFavoriteListView(Context context) {
        super(context);
    }

    @Override
    public void onLoad() {
        setContentView(R.layout.view_my_favoritelist);

        emptyView = findViewById(R.id.list_empty_view);
        emptyView.setVisibility(View.GONE);
        // Tapping the empty placeholder retries from page 1.
        emptyView.setOnClickListener(v -> resetAndLoad());

        networkErrorView = findViewById(R.id.network_error);

        ViewGroup content = (ViewGroup) findViewById(R.id.view_content);
        // Creates the pageLoader that loadPage uses to show and hide loading inside this
        // container.
        createPageLoader(content);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(AppContexts.getString4(R.string.homepage_favorite));
        titleBar.hideRbtn();

        FlingSpeedRecycleView recycle = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
        recycle.setFlingSpeedY(0.7);
        recycle.setHasFixedSize(true);

        // A grid with a span count of 1 lays the rows out as a single column.
        SafeGridLayoutManager manager = new SafeGridLayoutManager(getContext(), 1);
        recycle.setLayoutManager(manager);
        recycle.addOnScrollListener(scrollManager);

        adapter = new FavoriteListAdapter(getContext());
        recycle.setAdapter(adapter);

        InkePullToRefresh pull = (InkePullToRefresh) findViewById(R.id.pullRefresh);
        pull.setPtrHandler(new TabAwareRefreshHandler(getContext(), pull) {

            @Override
            public void onRefresh(PtrFrameLayout frame) {
                // A pull during an active load ends the refresh at once instead of starting a
                // second request.
                if (loading2) {
                    frame.refreshComplete();
                } else {
                    resetAndLoad();
                    // Half a second later, RefreshAction calls autoRefresh on the same pull view
                    // on the main thread. The subscription is stored so onRelease can cancel it.
                    Subscription subscription = AndroidSchedulers.mainThread()
                              .createWorker().schedule(RefreshAction.create(pull), 500, TimeUnit.MILLISECONDS);
                    subscriptions.add(subscription);
                }
            }
        });
    }

    /**
     * Restarts from page 1 and sets hasMore back to true, so a list that has reached its end can
     * load again. The old items are dropped only when page 1 comes back, whether it succeeds or
     * fails.
     */
    private void resetAndLoad() {
        page = 1;
        hasMore = true;
        loadPage(page, 20);
    }

    /**
     * The page parameter shadows the field, so the callbacks' page <= 1 check uses the value
     * passed in and ignores later changes to the field.
     */
    private void loadPage(final int page, final int pageSize) {
        if (hasMore && !loading2) {
            loading2 = true;
            // Shows the full-page loader only when the list is empty. Later pages load while the
            // current items stay visible.
            if (adapter.getContentCount() <= 0) {
                pageLoader.showLoading();
            }
            HttpCallback<BeanResponse<FavoriteMyList>> callback = new HttpCallback() {

                @Override
                public void onFail(int i, String msg) {
                    IKLog.debug("FavoriteMyList.onFail():" + msg);
                    loading2 = false;
                    pageLoader.hideLoading();
                    // A failure is handled as an empty page. On page 1 it clears the list, and on
                    // any page it sets hasMore to false, which stops paging until resetAndLoad.
                    updateList(Collections.emptyList(), page <= 1);
                }

                @Override
                public void onSuccess(BaseResponse rsp) {
                    // The raw callback type forces this cast. getFavoriteList built the response
                    // as a BeanResponse<FavoriteMyList>.
                    handleResponse((BeanResponse<FavoriteMyList>) rsp);
                }

                public void handleResponse(BeanResponse<FavoriteMyList> rsp) {
                    IKLog.debug("FavoriteMyList.onSuccess():" + rsp);
                    loading2 = false;
                    pageLoader.hideLoading();

                    // A null response or body leaves the list and hasMore as they were. loading2
                    // is already cleared, so a later scroll can retry.
                    if (rsp != null && rsp.getData() != null) {
                        FavoriteMyList data = rsp.getData();
                        // A failure reported by the server shows error_msg as a toast and keeps
                        // the current items.
                        if (!data.isSuccess()) {
                            ToastUtil.show(data.error_msg);
                        } else {
                            updateList(data.live, page <= 1);
                        }
                    }
                }
            };

            // The subscription goes into subscriptions so onRelease can cancel the request.
            Subscription subscription = FavoriteModelImpl
                      .getFavoriteList(UserManager.getInstance().getUid(), page, pageSize, (HttpCallback) callback)
                      .subscribe(new DefaultSubscriber("FavoriteMyList error."));
            
            subscriptions.add(subscription);
        }
    }

    /**
     * Every item loaded since the last reset, in the order received. The adapter is rebuilt from
     * the whole list on each update.
     */
    private List<LiveModel> liveModels = new ArrayList<>();

    private void updateList(List<LiveModel> list, boolean reset) {
        // A page of 20 or more means another page may exist. For example, 20 items keeps paging
        // on, while 7 items or a null list turns it off.
        hasMore = list != null && list.size() >= 20;
        if (reset) {
            liveModels.clear();
        }

        if (list != null) {
            liveModels.addAll(list);
        }

        adapter.setData(convertToModels(liveModels));
        // The end footer appears only after the last page and only when there is content, so an
        // empty list shows the empty view instead.
        if (!hasMore && adapter.getContentCount() > 0) {
            showFooter();
        } else {
            hideFooter();
        }

        // While the list is scrolling, the notify and empty-state check wait for
        // onScrollStateChanged.
        if (scrollManager.isIdle()) {
            updateEmptyState();
        }
    }

    /**
     * Refreshes every row, then shows the empty placeholder when there are no content items and
     * hides it otherwise.
     */
    private void updateEmptyState() {
        IKLog.debug("Bubble.dealIdleState()");
        adapter.notifyDataSetChanged();
        if (adapter.getContentCount() <= 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    private void showEmptyView() {
        findViewById(R.id.list_empty_view).setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        findViewById(R.id.list_empty_view).setVisibility(View.GONE);
    }

    /**
     * Wraps each LiveModel in a ListItem with view type 1, which createContentViewHolder maps to
     * FavoriteListHolder. Null or empty input gives an empty list.
     */
    public static List<ListItem> convertToModels(List<LiveModel> lives) {
        List<ListItem> models = new ArrayList<>();

        if ((lives != null) && !lives.isEmpty()) {
            for (LiveModel live : lives) {
                ListItem model = new ListItem(1, live);
                models.add(model);
            }
        }
        return models;
    }

    /**
     * Removes the footer before adding it, so repeated calls on the last page do not stack the
     * same view.
     */
    private void showFooter() {
        hideFooter();
        adapter.addFooterView(getFooter());
    }

    private void hideFooter() {
        adapter.removeFooterView(getFooter());
    }

    private View getFooter() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getContext())
                      .inflate(R.layout.layout_favorite_list_footer, this, false);
        }
        return footerView;
    }

    private static class FavoriteListAdapter extends HomeHeadAndFootBaseAdapter {

        public FavoriteListAdapter(Context context) {
            // The cast needs the given context to be an Activity. onLoad passes getContext().
            super((Activity) context);
        }

        @Override
        public BaseRecycleViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
            BaseRecycleViewHolder holder = null;
            switch (viewType) {
                case 1:
                    holder = FavoriteListHolder.create(inflater, parent);
            }
            return holder;
        }
    }

    private static class FavoriteListHolder extends BaseRecycleViewHolder {

        private SimpleDraweeView avatar;
        private TextView name;
        private TextView id;
        private TextView value;

        /**
         * Inflates the row layout without attaching it to the parent.
         */
        public static BaseRecycleViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            View content = inflater.inflate(R.layout.layout_favorite_list_item, parent, false);
            return new FavoriteListHolder(content);
        }

        public FavoriteListHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.favorite_avatar);
            name = (TextView) itemView.findViewById(R.id.favorite_name);
            id = (TextView) itemView.findViewById(R.id.favorite_id);
            value = (TextView) itemView.findViewById(R.id.favorite_value);
        }

        /**
         * Ignores anything that is not a LiveModel. Otherwise it fills the avatar, name, ID and
         * online count and makes the row open that room.
         */
        @Override
        public void bind(Object obj, int position) {
            if (obj instanceof LiveModel) {
                final LiveModel model = (LiveModel) obj;
                String url;
                // Uses the creator's portrait through the proxy URL when there is one. A null
                // creator or empty portrait falls back to a fixed packaged resource URL.
                if ((model.creator != null) && !TextUtils.isEmpty(model.creator.portrait)) {
                    url = resolvePortrait(model.creator.portrait);
                } else {
                    url = "res://com.quavatro.cyvozo/2131231102";
                }
                
                ImageLoader.loadImage(avatar, url, ImageRequest.CacheChoice.SMALL, R.drawable.default_head_small);
                
                name.setText(model.name);
                // For example, show_id 12345 shows as "ID:12345", and online_users 80 shows as "80
                // " with a trailing space.
                id.setText(String.format(Locale.getDefault(), "ID:%s", model.show_id));
                value.setText(String.format(Locale.getDefault(), "%d ", model.online_users));
                // A click opens the room with the favorite-list entry source, then queues the
                // click tracking event.
                itemView.setOnClickListener(v -> {
                    DMGT.gotoRoom4(getContext(), model.id, FromRegistry.EnterSourceKind.favoriteList());
                    trackClick();
                });
            }
        }

        private void trackClick() {
            // The tracking event is built and sent on the shared executor, not on the click
            // handler's thread.
            ThreadUtils.executor.get().execute(() -> {
                TrackMytabCollectionClick track = new TrackMytabCollectionClick();
                Trackers.sendTrackData(track);
            });
        }

        private String resolvePortrait(String portrait) {
            return ImageUrlBuilder.toProxyUrl(portrait);
        }
    }
}
