/*
 * Full-screen topic list with a title bar, pull-to-refresh, paging and an empty state. A pull
 * makes TopicGatherPresenter load data; the presenter is built with this view, which implements
 * TopicGatherCallback. onLoadSuccess replaces the contents of the topics list that the adapter was
 * given, and onMoreLoaded appends a page through the adapter. A scroll state change near the end
 * of the list calls loadMoreData while the presenter reports more data. The first onSelected
 * starts the initial refresh, and onDestroy passes destruction on to the presenter.
 */
package com.quavatro.cyvozo.business.shortvideo.topic.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.ui.refresh.RefreshPositionChecker;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.topic.adapter.TopicGatherAdapter;
import com.quavatro.cyvozo.business.shortvideo.topic.entity.TopicGatherEntity;
import com.quavatro.cyvozo.business.shortvideo.topic.presenter.TopicGatherPresenter;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedTopicGather;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicGatherView extends BaseTabView implements View.OnClickListener, TopicGatherCallback {
    private View titleBar;
    private TextView titleView;
    private View backButton;
    private RecyclerView recyclerView;
    private View emptyView;
    private InkePullToRefresh pullRefresh;
    private TopicGatherPresenter presenter;
    private List<TopicEntity> topics;
    private TopicGatherAdapter adapter;

    public TopicGatherView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        this.setContentView(R.layout.short_video_topic_gather);
        this.titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(R.string.shortvideo_tab_enter_top_title);
        this.titleBar = this.findViewById(R.id.titlebar);
        this.backButton = this.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.emptyView = this.findViewById(R.id.emptyview);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Declared final so that the scroll listener below can read item positions from it.
        final SafeLinearLayoutManager mLayoutManager = new SafeLinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);


        this.pullRefresh = (InkePullToRefresh) this.findViewById(R.id.pull_refresh);

        this.presenter = new TopicGatherPresenter(this);

        // The pull handler is the only place in this class that calls presenter.loadData().
        this.pullRefresh.setPtrHandler(new RefreshPositionChecker(this.getContext(), this.pullRefresh) {
            @Override
            public void onRefresh(PtrFrameLayout ptr) {
                presenter.loadData();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Example: with 20 items and the last visible item at 16, 20 - 16 = 4 triggers a
                // load; the check runs only when the scroll state changes, not on each scrolled
                // pixel.
                int lastItemPosition = mLayoutManager.findLastVisibleItemPosition();

                // load the next page when the list is within four items of its end
                if (presenter.hasMoreData() && mLayoutManager.getItemCount() - lastItemPosition <= 4) {
                    presenter.loadMoreData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The adapter is given this list, and onLoadSuccess clears and refills the same list and
        // then calls notifyDataSetChanged.
        topics = new ArrayList<>(20);
        this.adapter = new TopicGatherAdapter(getContext());
        this.adapter.setItems(topics);
        recyclerView.setAdapter(adapter);
        // Sends one tracking event for each init.
        sendTrack();

    }
    private void sendTrack(){
        TrackFeedTopicGather trackFeedTopicGather = new TrackFeedTopicGather();
        Trackers.sendTrackData(trackFeedTopicGather);
    }

    @Override
    public void onLoadSuccess(TopicGatherEntity gatherEntity) {
        // A null or empty result leaves the current items in place, and the empty view appears
        // only if the adapter then holds no items.
        stopRefreshing();
        if (gatherEntity != null && !CollectionUtils.isEmpty(gatherEntity.list)) {
            this.topics.clear();
            this.topics.addAll(gatherEntity.list);
            adapter.notifyDataSetChanged();
        }

        // The empty view and the list swap visibility based on the adapter's count after the
        // update.
        if (adapter.getItemCount() <= 0) {
            showEmptyView();
        } else {
            showRecyclerView();
        }
    }

    private void stopRefreshing() {
        if (pullRefresh != null && pullRefresh.isInRefresh()) {
            pullRefresh.completeRefresh();
        }
    }

    @Override
    public void onLoadFailed(int err, String msg) {
        // A failed refresh keeps existing items visible, and the empty view appears only when
        // nothing is loaded.
        stopRefreshing();
        if (adapter.getItemCount() <= 0) {
            showEmptyView();
        }
    }

    @Override
    public void onMoreLoaded(TopicGatherEntity gatherEntity, boolean hasMore) {
        // When hasMore is false, a TopicEntity with item_type 1 is added to the page's own list
        // after its topics; a null or empty page adds nothing, not even this footer.
        if (gatherEntity != null && !CollectionUtils.isEmpty(gatherEntity.list)) {
            if (!hasMore) {
                // footer item marking the end of the list
                TopicEntity topicEntity = new TopicEntity();
                topicEntity.item_type = 1;
                gatherEntity.list.add(topicEntity);
            }
            adapter.addItems(gatherEntity.list);
        }
    }

    /**
     * Failures to load more are ignored; the scroll listener calls loadMoreData again on a later
     * scroll state change while hasMoreData() holds.
     */
    @Override
    public void onMoreFailed(int err, String msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onSelected() {
        // Only a selection while loaded is false refreshes and runs super.onSelected; when loaded
        // is true, the call does nothing, not even super.onSelected.
        if (!this.loaded) {
            refresh();
            super.onSelected();
        }
    }

    @Override
    public void refresh() {
        // Scrolls to the top before starting the pull-to-refresh animation; both steps are skipped
        // if init has not yet created recyclerView.
        super.refresh();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            if (pullRefresh != null) {
                pullRefresh.beginRefresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The back button closes the hosting activity. A context that is not an
            // CyvoZoBaseActivity throws ClassCastException, which is caught and printed.
            CyvoZoBaseActivity ba = (CyvoZoBaseActivity) getContext();
            ba.finish();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The list and the empty view use GONE, so whichever one is hidden takes no space.
     */
    public void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }
}
