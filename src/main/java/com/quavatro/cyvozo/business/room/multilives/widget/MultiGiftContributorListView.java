/*
 * Paged ranking list of gift contributors for one linked guest in a live room, shown in a
 * pull-to-refresh list with an optional header and a footer cell. Callers set the room and link
 * models and call initAdapter before refresh. refresh asks for the first 20 entries through
 * RefreshListener, which replaces the list. Scrolling near the end or tapping the footer asks for
 * the next 20 through LoadMoreListener, which appends. The loading and hasMore flags gate these
 * requests, and all subscriptions are cancelled when the view detaches.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkNetManager;
import com.quavatro.cyvozo.business.room.multilives.adapter.MultiRankAdapter;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiRank;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiRankDetail;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiRankInRequestItem;
import com.quavatro.cyvozo.business.room.multilives.entity.RoomMultiRankResult;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.cell.GetMoreCell;
import com.quavatro.cyvozo.common.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.cyvozo.common.widget.refreshlistview.RefreshableListView;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MultiGiftContributorListView extends CyvoZoBaseView implements AbsListView.OnScrollListener, AdapterView
        .OnItemClickListener, RefreshableListView.OnUpdateListener {
    /**
     * One shared instance of each callback; both update the same fields and differ only in how a
     * loaded page is merged into ranks.
     */
    private RefreshListener refreshListener = new RefreshListener();
    private LoadMoreListener loadMoreListener = new LoadMoreListener();
    private PullToRefreshListView listView;
    private MultiRankAdapter adapter;
    /**
     * Backing list handed to the adapter by initAdapter; the listeners change it in place and then
     * call notifyDataSetChanged.
     */
    private ArrayList<MultiRank> ranks;
    /**
     * Cleared when a page returns fewer than 20 entries; set back to true at every request start.
     */
    private boolean hasMore = true;
    /**
     * Set when a request starts and cleared on any result or failure; loadMore returns early while
     * it is true, but refresh does not check it.
     */
    private boolean loading = false;
    private GetMoreCell footerCell;
    private CompositeSubscription subscriptions;
    private MultiGiftContributorListHeader header;
    private LiveLinkModel linkModel;
    private LiveModel liveModel;
    private boolean isHost;

	/**
	 * 上一次刷新的时间，用于忽略1秒内的连续刷新.
	 */
	private long lastRefreshTime = -1;

    public void setLinkModel(LiveLinkModel linkModel) {
        this.linkModel = linkModel;
    }

    public void setCurrentLiveModel(LiveModel currentLiveModel) {
        this.liveModel = currentLiveModel;
    }

    public MultiGiftContributorListView(Context context) {
        super(context);
        init();
    }

    public MultiGiftContributorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    @Override
    public void init() {
        super.init();
        this.setContentView(R.layout.multi_gift_contributor_list);
        // Created here, once per view, so requestPage can add to it; both constructors run init.
        subscriptions = new CompositeSubscription();
        setStatusContainer((ViewGroup) findViewById(R.id.container));
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnUpdateTask(this);
        // The footer starts hidden and is only shown once a request or a full page calls for it.
        footerCell = new GetMoreCell(getContext());
        listView.addFooterView(footerCell);
        footerCell.setVisibility(GONE);

        // Header and footer are added here, before initAdapter sets the adapter, which older
        // ListView versions require for header views.
        if (hasHeader()) {
            header = new MultiGiftContributorListHeader(getContext());
            // Added as not selectable, so taps on the header are not treated as item clicks.
            listView.addHeaderView(header, null, false);
        }
        hasMore = true;
    }

    public void setIsHost(boolean isHost) {
        this.isHost = isHost;
    }

    public void initAdapter() {
        // Replaces both the adapter and the backing list, so calling this again drops any entries
        // already loaded.
        adapter = getAdapter();
        listView.setAdapter(adapter);
        ranks = new ArrayList<>();
        adapter.setItems(ranks);
    }

    protected MultiRankAdapter getAdapter() {
        // Hosts get the adapter built with false, everyone else with true.
        boolean z = !isHost;
        return new MultiRankAdapter(getContext(), z);
    }

    /**
     * Called from init during construction, so an override cannot rely on fields of a subclass.
     */
    protected boolean hasHeader() {
        return true;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Rebinding fires the header's own total request alongside the page request.
        if (header != null)
            header.bind(liveModel, linkModel);
        // Offset 0 with count 20; RefreshListener clears ranks before adding the new page.
        requestPage(refreshListener, 0, 20);
    }

    private void hideStatusView() {
        statusView.hide();
    }

    /**
     * With a page size of 20, a page of 12 entries means the end was reached: the footer is
     * removed and hasMore cleared. A page of exactly 20 re-adds the footer if an earlier short
     * page removed it.
     */
    private void onPageLoaded(int size) {
        if (size < 20) {
            footerCell.setVisibility(GONE);
            listView.removeFooterView(footerCell);
            hasMore = false;
        } else {
            if (listView.getFooterViewsCount() < 1) {
                listView.addFooterView(footerCell);
                footerCell.setVisibility(VISIBLE);
            }
        }
        // Covers an empty first page, where ranks still holds nothing after the result is applied.
        if (isEmpty()) {
            statusView.showEmpty(R.drawable.empty_gift, getFailureTip());
        }
    }

    private boolean isEmpty() {
        return CollectionUtils.isEmpty(ranks);
    }

    private String getFailureTip() {
        return ResourceUtils.getString(R.string.room_contributor_contributors_empty);
    }

    private void loadMore() {
        if (loading) {
            return;
        }

        // The next offset is the number of entries already held, e.g. 40 after two full pages,
        // with a count of 20 again.
        requestPage(loadMoreListener, ranks.size(), 20);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (view == footerCell && hasMore) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Preloads when scrolling stops with fewer than 20 rows after the last visible one;
        // getCount includes the header and footer rows. For example, 41 rows with the last visible
        // position at 25 leaves 16, so the next page is requested.
        if (scrollState == SCROLL_STATE_IDLE && absListView.getCount() - absListView.getLastVisiblePosition() < 20) {
            if (hasMore) {
                loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onUpdateStart() {
    }

    @Override
    public void onUpdate() {
        // A pull within 1000 ms of the last accepted one only closes the refresh indicator;
        // Math.abs treats a clock set back by under a second as recent too.
        if (-1 != lastRefreshTime && Math.abs(System.currentTimeMillis() - lastRefreshTime) < 1000) {
            listView.onRefreshComplete();
        } else {
            lastRefreshTime = System.currentTimeMillis();
            // refresh is posted to run later on the view's UI thread instead of inside the update
            // callback.
            post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onUpdateEnd() {
    }

    private void requestPage(RefreshListener listener, int offset, int limit) {
        // Runs the listener's start step first, so loading and the footer state change before the
        // call goes out.
        listener.onRequestStart();

        // This local list shadows the ranks field; it is only the request body.
        List<RoomMultiRankInRequestItem> ranks = new ArrayList<>();
        RoomMultiRankInRequestItem item = new RoomMultiRankInRequestItem();
        // liveModel, linkModel and linkModel.user are read without checks, so all three must be
        // set before any page request.
        item.setLiveid(liveModel.id);
        item.setLink_id(linkModel.link_id);
        item.setLink_uid(linkModel.user.id);
        item.setOffset(offset);
        item.setCount((limit));
        ranks.add(item);
        // The listener is passed to getMultiRoomRank as its callback; the subscription is kept so
        // detaching can cancel it.
        Subscription subscribe = MultiLinkNetManager.getMultiRoomRank(ranks, listener).subscribe();
        subscriptions.add(subscribe);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending page requests together with the header's request.
        if (subscriptions != null) subscriptions.unsubscribe();
        if (header != null) header.unsubscribe();
    }


    /**
     * Callback for first-page requests. onSuccess casts the response to the rank result type, so
     * the endpoint must return that type.
     */
    private class RefreshListener implements HttpCallback {
        @Override
        public void onSuccess(BaseHttpResponse response) {
            onRankResult((ObjectResponse<RoomMultiRankResult>) response);
        }

        protected void onRequestStart() {
            // Resetting hasMore lets a refresh reopen paging after an earlier short page.
            loading = true;
            hasMore = true;
            // With nothing loaded, the full-screen loading state shows; otherwise the footer shows
            // its spinner.
            if (isEmpty()) {
                statusView.showLoading();
                footerCell.setVisibility(GONE);
            } else {
                footerCell.setVisibility(VISIBLE);
                footerCell.startLoading();
            }
        }

        public void onRankResult(ObjectResponse<RoomMultiRankResult> rsp) {
            // Runs for any success response: it clears loading and ends the pull indicator before
            // looking at the data.
            loading = false;
            listView.onRefreshComplete();
            // A null response or null data leaves the status and footer as onRequestStart set
            // them.
            if (rsp != null && rsp.getData() != null) {
                RoomMultiRankResult model = rsp.getData();
                // Status and footer are reset first; the branches below may show the empty state
                // again.
                if (isEmpty()) {
                    hideStatusView();
                    footerCell.setVisibility(GONE);
                } else {
                    footerCell.stopLoading();
                    footerCell.setTitle(ResourceUtils.getString(R.string.global_more));
                }
                if (model == null) {//空数据，尝试点击加载更多数据
                    if (isEmpty()) {
                        statusView.showEmpty(R.drawable.empty_gift, getFailureTip());
                    } else {
                        footerCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
                    }
                } else {
                    if (model.getRanks() != null && model.getRanks().size() > 0) {
                        // Only the first ranks entry is read, matching the single item sent by
                        // requestPage.
                        MultiRankDetail multiRankDetail = model.getRanks().get(0);
                        List<MultiRank> ranks = multiRankDetail.getRank();
                        if (ranks == null) {//没有数据
                            if (isEmpty()) {
                                hideStatusView();
                                statusView.showEmpty(R.drawable.empty_gift, getFailureTip());
                            } else {
                                footerCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
                            }
                        } else {//加载出了数据
                            // The footer is shown first; onPageLoaded may then remove it if the
                            // page is short.
                            footerCell.setVisibility(VISIBLE);
                            // The merge depends on the listener: RefreshListener replaces the
                            // entries, LoadMoreListener appends them.
                            onRanksLoaded(ranks);
                            onPageLoaded(ranks.size());
                        }
                    } else {
                        // With entries already present, an empty result changes nothing, and
                        // hasMore stays true.
                        if (isEmpty()) {
                            statusView.showEmpty(R.drawable.empty_gift, getFailureTip());
                        }
                    }
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // Existing entries are kept on failure: with none, the error state replaces the list;
            // otherwise the footer shows the tap-to-load-more text.
            loading = false;
            listView.onRefreshComplete();
            if (isEmpty()) {
                statusView.showError();
                footerCell.setVisibility(GONE);
            } else {
                footerCell.setVisibility(VISIBLE);
                footerCell.stopLoading();
                footerCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
            }
        }

        protected void onRanksLoaded(List<MultiRank> models) {
            // Replaces every held entry with the new first page.
            ranks.clear();
            if (models != null) {
                ranks.addAll(models);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends instead of replacing, so entries from earlier pages stay; it inherits the status and
     * footer handling. onRankResult only calls it with a non-null list.
     */
    private class LoadMoreListener extends RefreshListener {
        @Override
        protected void onRanksLoaded(List<MultiRank> model) {
            ranks.addAll(model);
            adapter.notifyDataSetChanged();
        }
    }
}
