/*
 * Shows a topic's feed as a three-column grid inside a tab, with a subclass supplying the tab key
 * and the presenter that loads pages. init reads the topic parameters from the view param, then
 * builds the presenter, layout manager, spacing decoration and adapter in that order. The
 * presenter reports back through onRefreshSuccess or onLoadMoreSuccess, which rebuild or extend
 * the holder models shared with the adapter. A scroll listener loads the next page when scrolling
 * settles near the end, records when a drag began so exposure reports can carry a duration, and
 * posts the tab key when the list rests at the top.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicDetailEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.pv.ElementPVPresenter;
import com.quavatro.cyvozo.business.shortvideo.pv.ElementPVView;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.adapter.TopicDetailFeedAdapter;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.event.TopicDetailRefreshEvent;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.event.TopicDetailTabData;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.event.TopicTabKeyHolder;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.presenter.TopicDetailBasePresenter;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.track.FeedShowTracker;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.TopicDetailActivity;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTopicFeedView extends BaseTabView implements ElementPVView, TopicDetailFeedCallback {

    protected RecyclerView recyclerView;
    protected TopicDetailFeedAdapter feedAdapter;

    private boolean isTopic;
    protected String topicId;
    protected String topicName;
    /**
     * Backing list handed to the adapter in init; showFeeds clears and refills this same list
     * rather than replacing it, then notifies the adapter.
     */
    private List<RecyclerItemModel> holderModels;
    private String tabKey;
    private TopicDetailBasePresenter presenter;
    private String from;
    private SafeGridLayoutManager layoutManager;
    /**
     * Gap between cells in pixels, 1.5dp converted for the screen density, read by the item
     * decoration.
     */
    private int spacing;
    private ElementPVPresenter exposureTracker;
    /**
     * Wall-clock time at which a drag started from rest; onPVVisibilityChanged subtracts it to get
     * how long the scroll lasted.
     */
    private long scrollStartTime = 0;
    /**
     * Whether the previous scroll state was idle, so only a drag that starts from rest resets
     * scrollStartTime.
     */
    private boolean scrollStateIdle = true;

    @Override
    public void onLoadMoreSuccess(Object data) {
        // The cast assumes the presenter passes a TopicDetailEntity; any other type throws
        // ClassCastException.
        appendFeeds((TopicDetailEntity) data);
    }

    /** A first page is being loaded. */
    private boolean refreshing = false;

    @Override
    public void onRefreshSuccess(Object data) {
        // Cleared before showing data so that a later refresh() call is accepted again.
        refreshing = false;
        showFeeds((TopicDetailEntity) data);
    }

    public AbstractTopicFeedView(Context context) {
        super(context);
    }

    public AbstractTopicFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void init() {
        super.init();

        ViewParam param = getViewParam();
        if (null != param) {
            // The param data must be a TopicDetailActivity.Param; if the param or its data is
            // null, topicId, topicName and from stay null and isTopic stays false.
            TopicDetailActivity.Param data = (TopicDetailActivity.Param) param.data;
            if (null != data) {
                topicId = data.topicId;
                topicName = data.topicName;
                isTopic = data.isTopic;
                from = data.from;
            }
        }
        exposureTracker = new ElementPVPresenter(this);
        spacing = DensityUtils.dp2px(getContext(), 1.5f);
        tabKey = getTabKey();
        // tabKey is read before this call because both the presenter and the adapter are built
        // with it.
        presenter = createPresenter(topicId, tabKey, this);
        setContentView(R.layout.topic_detail_feed_list);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Three columns, and the span lookup gives every item one cell, so each row holds exactly
        // three items.
        layoutManager = new SafeGridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Load the next page once scrolling stops near the end of the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // Example: with 30 items and the last visible position at 26, 30 - 26 = 4, so
                    // the next page loads; at position 25 the gap is 5 and nothing loads.
                    if (presenter.hasMore() && (layoutManager.getItemCount() - lastPosition) <= 4) {
                        presenter.loadMoreData();
                    }
                }

                // Only a drag that begins from idle stamps the start time; a drag during a fling
                // keeps the earlier stamp.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && scrollStateIdle) {
                    scrollStartTime = System.currentTimeMillis();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (null != exposureTracker) {
                        exposureTracker.onPause();
                    }
                    if (isListAtTop()) {
                        EventBus.getDefault().post(new TopicTabKeyHolder(tabKey));

                    }
                }
                // Updated last so the DRAGGING check above compares against the previous state,
                // not the new one.
                scrollStateIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }
        });



        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The column is the position % 3; for example, position 7 gives 1, the middle
                // column, which gets spacing on both sides so the three columns are split by two
                // equal gaps. Every cell gets spacing on top.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                if (position % 3 == 0) {
                    outRect.set(0, spacing, 0, 0);
                } else if (position % 3 == 1) {
                    outRect.set(spacing, spacing, spacing, 0);
                } else if (position % 3 == 2) {
                    outRect.set(0, spacing, 0, 0);
                }
            }

        });


        feedAdapter = new TopicDetailFeedAdapter(getContext(), isTopic, tabKey);
        holderModels = new ArrayList<RecyclerItemModel>(10);
        // The adapter receives the list before any data arrives; showFeeds later fills it.
        feedAdapter.setItems(holderModels);
        recyclerView.setAdapter(feedAdapter);
    }

    protected abstract TopicDetailBasePresenter createPresenter(String topicId, String tabKey, TopicDetailFeedCallback view);

    public void setTopicEntity(TopicEntity entity) {
        // Null or invalid topics are ignored, leaving the adapter's current topic in place.
        if (null == entity || !entity.isValid()) {
            return;
        }
        feedAdapter.setTopic(entity);
    }


    protected abstract String getTabKey();


    @Override
    public void refresh() {
        // Guards against overlapping first-page loads; the flag is reset in onRefreshSuccess and
        // onRefreshFailed.
        if (!refreshing) {
            refreshing = true;
            if (recyclerView != null) {
                // Jumps to the top before loading so the new first page is shown from its start.
                recyclerView.scrollToPosition(0);
            }
            presenter.loadData();
            super.refresh();
        }
    }


    @Override
    public void reload() {
        super.reload();
        // Unlike refresh, this has no refreshing guard and does not scroll to the top.
        presenter.loadData();
    }


    public void showFeeds(TopicDetailEntity data) {
        List<FeedUserInfoModel> entity = data.feeds;
        // An empty page posts a TopicDetailRefreshEvent and keeps the current items, so an empty
        // refresh does not clear the grid.
        if (CollectionUtils.isEmpty(entity)) {
            EventBus.getDefault().post(new TopicDetailRefreshEvent());
            return;
        }

        holderModels.clear();
        for (int i = 0; i < entity.size(); i++) {
            FeedUserInfoModel feedsEntity = entity.get(i);
            RecyclerItemModel holderModel;
            // View type 3 marks demo feeds and 2 all others; appendFeeds uses the same mapping.
            int viewType = feedsEntity.isDemo() ? 3 : 2;
            holderModel = new RecyclerItemModel(viewType, feedsEntity);
            holderModels.add(holderModel);
        }
        // The adapter also keeps the raw feeds, which getDataList and exposure reporting index by
        // adapter position, so they must stay in the same order as the holder models.
        feedAdapter.setFeeds(entity);
        feedAdapter.notifyDataSetChanged();
        if (null != data.topic && data.topic.isValid()) {
            setTopicEntity(data.topic);
        }
        // Listeners receive the whole page tagged with this tab's key.
        EventBus.getDefault().post(new TopicDetailTabData(data, tabKey));
    }

    @Override
    public void onLoadMoreFailed(int status, String msg) {

    }

    @Override
    public void onRefreshFailed(int status, String msg) {
        // Resetting the flag lets the refresh be retried; the event posted is the same one used
        // for an empty page.
        refreshing = false;
        EventBus.getDefault().post(new TopicDetailRefreshEvent());
    }

    public void appendFeeds(TopicDetailEntity data) {
        List<FeedUserInfoModel> entity = data.feeds;

        // Models are built only for the new page and passed to addItems, together with the raw
        // feeds through addFeeds, in the same order.
        List<RecyclerItemModel> petHolderModels = new ArrayList<RecyclerItemModel>(entity.size());
        for (int i = 0; i < entity.size(); i++) {
            FeedUserInfoModel feedsEntity = entity.get(i);

            RecyclerItemModel holderModel;
            int viewType = feedsEntity.isDemo() ? 3 : 2;
            holderModel = new RecyclerItemModel(viewType, feedsEntity);

            petHolderModels.add(holderModel);
        }

        feedAdapter.addFeeds(entity);
        feedAdapter.addItems(petHolderModels);
    }

    @Override
    public List<FeedUserInfoModel> getDataList() {
        return feedAdapter.getFeeds();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        exposureTracker.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        exposureTracker.onDestroy();
    }


    public boolean isListAtTop() {
        // canScrollVertically(-1) is false when no content lies above, meaning the first row sits
        // at the top.
        return !recyclerView.canScrollVertically(-1);
    }

    @Override
    public void onPVVisibilityChanged(boolean resumeOperate) {
        if (null == layoutManager || null == feedAdapter) {
            return;
        }
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        List<FeedUserInfoModel> datas = feedAdapter.getFeeds();
        // With no visible items the positions are -1, and nothing is reported.
        if (start < 0 || end < 0) {
            return;
        }

        int entryCount = end - start + 1;
        if (entryCount > 0 && !CollectionUtils.isEmpty(datas)) {
            // Both bounds must fall inside the feed list; for example, with 12 feeds and positions
            // 9 to 12, 12 + 1 = 13 exceeds 12, so the report is skipped.
            if (datas.size() >= start + 1 && datas.size() >= end + 1) {
                long duration = 0;
                // A resume report has a duration of 0; otherwise the duration is the time since
                // the drag began, for example 3500 - 1000 = 2500 ms.
                if (!resumeOperate) {
                    duration = System.currentTimeMillis() - scrollStartTime;
                }
                FeedShowTracker.getInstance().reportFeedShow(tabKey, duration, start, end, datas);
            }
        }
    }
}
