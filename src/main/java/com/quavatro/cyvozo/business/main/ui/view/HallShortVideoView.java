/*
 * A two-column grid tab of recommended short-video feeds, with follow feeds pushed by an event
 * shown ahead of them. The first show and each pull-to-refresh (sometimes only after a location
 * fix) request the first page and replace the lists. Scrolling near the end requests later pages
 * at offset loadedCount, drops seen and already-listed feeds, and appends rows with range inserts.
 * followFeeds and recommendFeeds are merged into mergedFeeds for the adapter, and the same lists
 * become typed rows in updateListData. EventBus events, registered while attached, drive the
 * upload header, appended feeds, follow feeds, scroll requests and exposure reporting.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import com.quavatro.cyvozo.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.ui.recycleview.wrapper.HeaderAndFooterWrapper;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.ui.TabTopRefreshChecker;
import com.quavatro.cyvozo.business.main.ui.adapter.HallShortVideoRecyclerViewAdapter;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.HotFeedTopResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.IFeed;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.event.FollowTabRecommendShortVideoEvent;
import com.quavatro.cyvozo.business.shortvideo.event.HideSentVideoShareViewEvent;
import com.quavatro.cyvozo.business.shortvideo.event.ShortVideoTabAppendList;
import com.quavatro.cyvozo.business.shortvideo.event.ShortVideoTabMovePosition;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.model.feedfilter.SeenFeedFilter;
import com.quavatro.cyvozo.business.shortvideo.pv.ElementPVPresenter;
import com.quavatro.cyvozo.business.shortvideo.pv.ElementPVView;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.track.FeedShowTracker;
import com.quavatro.cyvozo.business.shortvideo.ui.view.VideoSentShareView;
import com.quavatro.cyvozo.business.shortvideo.upload.event.UploadEvent;
import com.quavatro.cyvozo.business.shortvideo.upload.event.UploadEventBase;
import com.quavatro.cyvozo.common.widget.base.cell.GetMoreCell;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.location.LocationChangeListener;
import com.quavatro.cyvozo.mechanism.location.LocationHolder;
import com.quavatro.cyvozo.mechanism.location.LocationUtils;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HallShortVideoView extends BaseTabView implements ElementPVView {
    /**
     * Number of feeds asked for per request, both for the first page (offset 0) and for each later
     * page (offset loadedCount).
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Static, so every instance shares it. setData and the footer helpers post through it because
     * they may also be reached from threads other than the main thread.
     */
    private static Handler mainHandler = new Handler();

    /**
     * Created lazily by initLocationClient. On detach it is stopped, destroyed and set to null, so
     * a later pull-to-refresh builds a new client.
     */
    private AMapLocationClient locationClient = null;
    /**
     * Taken from the "TAB_KEY" extra when present, otherwise "video". It is handed to the adapter
     * when the adapter is built.
     */
    private String tabKey = "";

    /**
     * Server offset for the next page: the sum of raw page sizes received since the last
     * resetData. It is counted before the seen-feed filter, so the offset follows the server's
     * list and not the number of rows shown.
     */
    private int loadedCount = 0;
    /**
     * Stamped when a drag begins from rest. A later idle state subtracts it from the current time
     * to get how long the rows were on screen.
     */
    private long viewStartTime = 0;

    /**
     * Cleared by updateLoadedCount once loadedCount reaches the server total, and set back to true
     * only by resetData. It gates both the scroll-triggered loadMore and loadMore's retry of
     * itself.
     */
    private boolean hasMore = true;
    /**
     * Holds whether the previous scroll state was idle. Because of it, a drag that starts while
     * the list is still settling does not restamp viewStartTime.
     */
    private boolean isScrollIdle = true;

    /**
     * Stops overlapping page requests. loadMore and showLoadingFooter set it; updateLoadedCount,
     * the load-more callback and showFooterMessage clear it.
     */
    private boolean isLoadingMore = false;
    /**
     * Stays false until the first successful refresh runs resetData. Until then loadMore returns
     * at once, so no later page is asked for before page one.
     */
    private boolean isDataReady = false;

    /**
     * Set by any UploadEventBase event and consumed by the next onTabReselected, which then skips
     * its scroll to the top.
     */
    private boolean skipNextRefresh = false;

    /**
     * Set by onTabShow and onPullRefresh. A LocationHolder event refreshes only while it is true
     * and then clears it, so one location update triggers at most one refresh.
     */
    private boolean pendingLocationRefresh = false;

    /**
     * The 6dp gap between grid cells, in pixels, used by the item decoration.
     */
    private int itemSpacing;

    /**
     * Replaced as a whole by FollowTabRecommendShortVideoEvent and emptied by resetData, so a
     * refresh drops it.
     */
    private List<FeedUserInfoModel> followFeeds = new ArrayList(4);

    /**
     * Recommended feeds in load order. A refresh replaces them, while load-more pages and
     * ShortVideoTabAppendList events add to the end.
     */
    private ArrayList<IFeed> recommendFeeds = new ArrayList<IFeed>();

    /**
     * Follow feeds followed by recommended feeds, rebuilt by rebuildMergedFeeds after each change.
     * It is passed to adapter.setFeeds and searched by scrollToFeed.
     */
    private ArrayList<IFeed> mergedFeeds = new ArrayList<IFeed>();
    private List<TopicEntity> topics = new ArrayList<TopicEntity>();

    private HallShortVideoRecyclerViewAdapter adapter;
    /**
     * Wraps the adapter and adds getMoreCell as a footer. The RecyclerView is given the wrapper,
     * so insert notifications go through it.
     */
    private HeaderAndFooterWrapper wrapper;
    private FlingSpeedRecycleView recyclerView;

    private SafeGridLayoutManager layoutManager;

    private InkePullToRefresh pullToRefresh;
    private ElementPVPresenter presenter;
    private GetMoreCell getMoreCell;

    /**
     * Header that shows the progress and result of a video upload, driven by UploadEvent.
     */
    private VideoSentShareView videoSentShareView;

    public HallShortVideoView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // The order matters here: the layout must be inflated before setupViews looks up its
        // views, and setupAdapter needs the wrapper that setupViews creates.
        super.initView();
        setContentView(R.layout.main_hall_short_video);
        presenter = new ElementPVPresenter(this);
        setupViews();
        setupAdapter();
    }

    private void setupViews() {
        itemSpacing = DensityUtils.dipToPx(getContext(), 6.0F);
        this.setBackgroundColor(getResources().getColor(R.color.inke_color_68));

        // The tab's view parameters supply the key. Missing extras, or extras without the key,
        // fall back to the default.
        Bundle bundle = getViewParam().extras;
        if (bundle != null && bundle.containsKey("TAB_KEY")) {
            tabKey = bundle.getString("TAB_KEY");
        } else {
            tabKey = "video";
        }

        videoSentShareView = (VideoSentShareView) findViewById(R.id.video_sended_view);

        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
        recyclerView.setFlingSpeedY(1.0);
        // Zero change duration and no change animations mean rows redrawn by wrapper.refresh() are
        // rebound in place, without a cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        layoutManager = new SafeGridLayoutManager(getContext(), 2);

        // Item types 3, 24, 25 and 26 span both columns; every other row takes one column. The
        // null check is needed because the adapter is only assigned further down in setupViews.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    final int type = adapter.getItemViewType(position);
                    // these item types take the full row
                    if (type == 3 || type == 24 || type == 25 || type == 26) {
                        return 2;
                    }
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastItemPosition = lm.findLastVisibleItemPosition();
                int firstVisibleItemPosition = lm.findFirstVisibleItemPosition();
                int totalCount = lm.getItemCount();

                // scroll to footer
                if (hasMore && totalCount - lastItemPosition <= 8) {
                    if (!isLoadingMore) {
                        loadMore();
                    }
                }

                // for pv
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && isScrollIdle) {
                    viewStartTime = System.currentTimeMillis();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The rows seen since the drag began are reported with the time they were on screen.
                    onPVVisibilityChanged(false);
                }
                // Saved for the next call so the drag check above can see the previous state.
                isScrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });

        pullToRefresh = (InkePullToRefresh) findViewById(R.id.pull_refresh);
        // The pull gesture hands the refresh to onPullRefresh, which may wait for a location fix
        // before requesting data.
        pullToRefresh.setPtrHandler(new TabTopRefreshChecker(pullToRefresh, 0) {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                HallShortVideoView.this.onPullRefresh();
            }
        });

        getMoreCell = new GetMoreCell(getContext());
        // Stays hidden until the first load-more shows the loading state.
        getMoreCell.setVisibility(View.GONE);
        // Full-width type 24 gets 6dp below it and type 26 gets 8dp above it. Types 3 and 25 get
        // no spacing. Grid cells use the parity of their adapter position: even positions get a
        // full left gap and a half right gap, odd positions the reverse, and every cell gets
        // itemSpacing above it. With itemSpacing 18px, a left cell gets (18,18,9,0) and a right
        // cell (9,18,18,0), so the outer edges get 18 and the gap between columns is 9+9=18.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                int type = adapter.getItemViewType(position);
                if (type == 24) {
                    outRect.set(0, 0, 0, DensityUtils.dipToPx(getContext(), 6.0F));
                } else if (type == 26) {
                    outRect.set(0, DensityUtils.dipToPx(getContext(), 8.0F), 0, 0);
                } else if (type == 3 || type == 25) {
                    // no spacing for these item types
                } else {
                    if (position == 0) {
                        outRect.set(itemSpacing, itemSpacing, itemSpacing / 2, 0);
                    } else if (position == 1) {
                        outRect.set(itemSpacing / 2, itemSpacing, itemSpacing, 0);
                    } else if (position % 2 == 0) {
                        outRect.set(itemSpacing, itemSpacing, itemSpacing / 2, 0);
                    } else {
                        outRect.set(itemSpacing / 2, itemSpacing, itemSpacing, 0);
                    }
                }
            }
        });

        // The context must be an Activity, or this cast throws ClassCastException.
        adapter = new HallShortVideoRecyclerViewAdapter((Activity) getContext(), tabKey);
        wrapper = new HeaderAndFooterWrapper(adapter);
        // The footer sits after all adapter items, so a range inserted at the current item count
        // lands just above it.
        wrapper.addFooterView(getMoreCell);

    }

    private void setupAdapter() {
        recommendFeeds = new ArrayList<>();
        // An empty list makes setData add the full-width type-3 placeholder row, which shows until
        // real data arrives.
        setData(new ArrayList<>());
        recyclerView.setAdapter(wrapper);
    }

    private void registerListeners() {
        // The isRegistered check stops a second registration when the view is attached again;
        // EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Messages with code 1002 go to messageListener, which clears the recommended feeds.
        MessageDispatcher.getInstance().register(1002, messageListener);
    }

    private void unregisterListeners() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        MessageDispatcher.getInstance().unregister(1002, messageListener);
    }

    /**
     * The hall's pager (HomeFragment) marks the page in front ready: that is its first show.
     */
    @Override
    public void markReady() {
        super.markReady();
        onTabShow();
    }

    @Override
    public void onTabShow() {
        // The first-page request runs only while hasShown is false, and super.onTabShow is called
        // after the request has started.
        if (!hasShown) {
            // reset to top
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }

            // refresh the first page feeds
            pendingLocationRefresh = true;
            refreshShortVideoData2();
            super.onTabShow();
        }
    }

    /**
     * Posted to the main handler so the footer view is only touched on the main thread.
     */
    private void setFooterViewText(final String title) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getMoreCell.setTitle(title);
            }
        });
    }

    /**
     * Called from updateLoadedCount, which may run inside the Rx chain, so the footer change is
     * posted.
     */
    private void showNoMoreFooter() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showFooterMessage(R.string.short_video_no_more);
            }
        });
    }

    /**
     * Rebuilds every row from scratch: follow rows (type 9) first, then recommended rows. An empty
     * result becomes the placeholder row through setData. Full rebuilds serve refreshes and follow
     * updates; appends go through notifyItemsInserted instead.
     */
    private synchronized void updateListData() {
        ArrayList<RecyclerItemModel> inKeHolderModels = new ArrayList<>();
        if (!CollectionUtils.isEmpty(followFeeds)) {
            addFollowHolders(inKeHolderModels, followFeeds);
        }
        if (!CollectionUtils.isEmpty(recommendFeeds)) {
            addFeedHolders(inKeHolderModels, recommendFeeds);
        }
        setData(inKeHolderModels);
    }

    /**
     * Each follow feed becomes a type-9 row, the same row type used for recommended feeds of feed
     * type 0.
     */
    private void addFollowHolders(final ArrayList<RecyclerItemModel> hallFollows, List<FeedUserInfoModel> feeds) {
        for (FeedUserInfoModel feed : feeds) {
            hallFollows.add(new RecyclerItemModel(9, feed));
        }
    }

    /**
     * Appends rows to the given list and returns how many it added. notifyItemsInserted uses that
     * count as its range size. For example, 30 feeds of which 2 have unknown types add 28 rows and
     * return 28.
     */
    private int addFeedHolders(final ArrayList<RecyclerItemModel> hallFollows, List<IFeed> feeds) {
        RecyclerItemModel holderModel;
        int addCount = 0;

        // map each feed type to its item view type; unknown feed types are skipped
        for (IFeed feed : feeds) {
            switch (feed.getFeedType()) {
                case 0:
                    holderModel = new RecyclerItemModel(9, feed);
                    hallFollows.add(holderModel);
                    addCount++;
                    break;

                case 1:
                    holderModel = new RecyclerItemModel(20, feed);
                    hallFollows.add(holderModel);
                    addCount++;
                    break;

                case 2:
                    holderModel = new RecyclerItemModel(21, feed);
                    hallFollows.add(holderModel);
                    addCount++;
                    break;

                case 3:
                    holderModel = new RecyclerItemModel(22, feed);
                    hallFollows.add(holderModel);
                    addCount++;
                    break;

                case 4:
                    holderModel = new RecyclerItemModel(23, feed);
                    hallFollows.add(holderModel);
                    addCount++;
                    break;
            }
        }
        return addCount;
    }

    /**
     * A null list is ignored. An empty list is changed in place to hold the placeholder row. The
     * adapter update is posted, so it runs on the main thread after the caller returns.
     */
    private void setData(final ArrayList<RecyclerItemModel> inKeHolderModels) {
        if (null != inKeHolderModels) {
            if (inKeHolderModels.isEmpty()) {
                RecyclerItemModel empty = new RecyclerItemModel(3, null);
                inKeHolderModels.add(empty);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems((List) inKeHolderModels);
                    wrapper.refresh();
                }
            });
        }
    }

    @Override
    public void onPauseTab() {
        super.onPauseTab();
        // The presenter's pause and resume follow the tab's pause and resume.
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onResumeTab() {
        super.onResumeTab();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Undoes the registration made in onAttachedToWindow.
        unregisterListeners();

        if (videoSentShareView != null) {
            videoSentShareView.release();
        }

        // The location client is stopped before it is destroyed, then set to null so
        // initLocationClient makes a new one.
        if (locationClient != null) {
            LocationUtils.stopLocation(locationClient);
        }

        if (locationClient != null) {
            LocationUtils.destroyLocation(locationClient);
            locationClient = null;
        }
    }

    /**
     * On message 1002, only the recommended feeds are cleared; follow feeds stay, and loadedCount
     * and hasMore keep their values. The rows are then rebuilt.
     */
    private MessageListener messageListener = new MessageListener() {

        @Override
        public void handleMessage(int what, int errorCode, int arg2, Object dataobj) {
            recommendFeeds.clear();
            rebuildMergedFeeds();
            adapter.setFeeds(mergedFeeds);
            updateListData();

        }
    };

    /**
     * Requests the first page (offset 0) with the current coordinates. refreshCallback ends the
     * pull animation on success and on failure. The lists are replaced only when both the response
     * and its payload succeed with a non-empty feed list; otherwise the existing rows stay as they
     * are.
     */
    private void refreshShortVideoData2() {

        final String longitude = GeoLocation.getInstance().longitude;
        final String latitude = GeoLocation.getInstance().latitude;

        FeedCtrl.getRecommendFeedsWithoutSource(latitude, longitude, 0, PAGE_SIZE, refreshCallback)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<HotFeedTopResultModel>>() {
                    @Override
                    public void call(ObjectResponse<HotFeedTopResultModel> rsp) {
                        if (rsp == null || !rsp.isSuccess()) {
                            return;
                        }
                        HotFeedTopResultModel hotFeedTopResultModel = rsp.getData();
                        if (hotFeedTopResultModel == null || !hotFeedTopResultModel.isSuccess() ||
                                CollectionUtils.isEmpty(hotFeedTopResultModel.feeds)) {
                            return;
                        }
                        // Runs before the new page is added, so the old follow and recommended
                        // feeds are discarded and isDataReady becomes true.
                        resetData();
                        recommendFeeds.addAll(hotFeedTopResultModel.feeds);
                        // Sets loadedCount to the size of this page and may already mark the end
                        // of the list.
                        updateLoadedCount(hotFeedTopResultModel);

                        // 合并显示列表
                        rebuildMergedFeeds();
                        adapter.setFeeds(mergedFeeds);

                        updateListData();
                    }
                })
                .subscribe(new DefaultSubscriber("HallShortVideoView refreshShortVideoData()"));
    }

    private void resetData() {
        recommendFeeds.clear();
        loadedCount = 0;
        hasMore = true;
        // The first successful refresh is what enables loadMore.
        isDataReady = true;
        followFeeds.clear();
        mergedFeeds.clear();
    }

    private void finishRefresh() {
        // The refreshing check is needed because refreshes also start from onTabShow and location
        // events, when no pull animation is running.
        if (pullToRefresh != null && pullToRefresh.isRefreshing()) {
            pullToRefresh.refreshComplete();
        }
    }

    /**
     * Page chain: fetch at offset loadedCount, keep only successful non-empty pages, count them,
     * drop seen feeds, drop feeds already listed, then append.
     */
    private void loadMore() {
        if (isLoadingMore) {
            return;
        }
        if (!isDataReady) {
            return;
        }
        // Set before the request so that further scroll events do not start a second one.
        isLoadingMore = true;
        showLoadingFooter();
        FeedCtrl.getRecommendFeedsWithoutSource(
                GeoLocation.getInstance().latitude, GeoLocation.getInstance().longitude,
                loadedCount, PAGE_SIZE, loadMoreCallback)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<ObjectResponse<HotFeedTopResultModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<HotFeedTopResultModel> rsp) {
                        return rsp != null && rsp.isSuccess() && rsp.getData() != null && rsp.getData().isSuccess()
                                && !CollectionUtils.isEmpty(rsp.getData().feeds);
                    }
                })
                .map(new Func1<ObjectResponse<HotFeedTopResultModel>, HotFeedTopResultModel>() {
                    @Override
                    public HotFeedTopResultModel call(ObjectResponse<HotFeedTopResultModel> rsp) {
                        HotFeedTopResultModel hotFeedTopResultModel = rsp.getData();
                        updateLoadedCount(hotFeedTopResultModel);
                        return hotFeedTopResultModel;
                    }
                })
                .flatMap(new Func1<HotFeedTopResultModel, Observable<List<IFeed>>>() {
                    @Override
                    public Observable<List<IFeed>> call(HotFeedTopResultModel hotFeedTopResultModel) {
                        return SeenFeedFilter.getInstance().filterSeenFeeds(hotFeedTopResultModel.feeds);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<List<IFeed>, Observable<List<IFeed>>>() {
                    @Override
                    public Observable<List<IFeed>> call(List<IFeed> feedUserInfoModels) {
                        return SeenFeedFilter.getInstance().filterNewFeeds(new ArrayList<IFeed>(recommendFeeds), feedUserInfoModels);
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<IFeed>>() {
                    @Override
                    public void call(List<IFeed> feeds) {
                        // New feeds become rows appended to the adapter's current items and are
                        // announced as a range insert, with no full rebuild.
                        if (!CollectionUtils.isEmpty(feeds)) {
                            recommendFeeds.addAll(feeds);

                            // 重新合并显示列表
                            rebuildMergedFeeds();
                            adapter.setFeeds(mergedFeeds);
                            notifyItemsInserted((ArrayList<RecyclerItemModel>) adapter.getItems(), feeds);
                        } else {
                            // 没有new数据，则继续获取数据，直到取到数据为止
                            if (hasMore) {
                                loadMore();
                            }
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("HallShortVideoView onGetMore()"));
    }

    //-----------------------------------------------------------
    //   接口回调
    //-----------------------------------------------------------

    private HttpCallback<ObjectResponse<HotFeedTopResultModel>> loadMoreCallback =
            new HttpCallback() {

                @Override
                public void onSuccess(BaseHttpResponse rsp) {
                    handleSuccess((ObjectResponse<HotFeedTopResultModel>) rsp);
                }

                public void handleSuccess(ObjectResponse<HotFeedTopResultModel> rsp) {
                    isLoadingMore = false;
                    getMoreCell.showTitle();
                    setFooterViewText(ResourceUtils.getString(R.string.global_more));
                }

                @Override
                public void onFail(int code, String msg) {
                    isLoadingMore = false;
                    showFooterMessage(R.string.userhome_click_to_getmore);
                }
            };

    /**
     * Used only to end the pull animation; the list itself is updated in the Rx chain.
     */
    private HttpCallback<ObjectResponse<HotFeedTopResultModel>> refreshCallback =
            new HttpCallback() {

                @Override
                public void onSuccess(BaseHttpResponse rsp) {
                    handleSuccess((ObjectResponse<HotFeedTopResultModel>) rsp);
                }

                public void handleSuccess(ObjectResponse<HotFeedTopResultModel> rsp) {
                    finishRefresh();
                }

                @Override
                public void onFail(int code, String msg) {
                    finishRefresh();
                }

            };

    private void showLoadingFooter() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Setting the flag again on the main thread keeps it true while the loading footer
                // is shown.
                isLoadingMore = true;
                getMoreCell.setVisibility(View.VISIBLE);
                getMoreCell.showLoading();
            }
        });
    }

    /**
     * Makes the footer visible and shows a title from a string resource. The title is set through
     * another post, so it lands after this runnable.
     */
    private void showFooterMessage(final int strResId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = false;
                getMoreCell.setVisibility(View.VISIBLE);
                getMoreCell.showTitle();
                setFooterViewText(ResourceUtils.getString(strResId));
            }
        });
    }

    private void updateLoadedCount(HotFeedTopResultModel hotFeedTopResultModel) {
        // For example, with 90 loaded, a page of 30 and a total of 110, loadedCount becomes 120,
        // which is 110 or more. hasMore turns false and the no-more footer is posted. The footer
        // change is posted through the main handler.
        loadedCount += hotFeedTopResultModel.feeds.size();
        if (loadedCount >= hotFeedTopResultModel.total) {
            // 没有了
            hasMore = false;
            showNoMoreFooter();
        }
        // A counted page always ends the in-flight request, whether or not more pages remain.
        isLoadingMore = false;
    }

    private void notifyItemsInserted(ArrayList<RecyclerItemModel> hallItemModels, List<IFeed> feeds) {
        if (hallItemModels != null && !CollectionUtils.isEmpty(feeds)) {
            // The current item count is where the new rows will start. No header is added to the
            // wrapper, so adapter positions and wrapper positions match. If no rows are added, no
            // notification is sent.
            int startIndex = hallItemModels.size();
            int addCount = addFeedHolders(hallItemModels, feeds);
            if (addCount != 0) {
                wrapper.notifyItemRangeInserted(startIndex, addCount);
            }
        }
    }

    @Override
    public void onTabReselected() {
        // 收到上传事件后的第一次重选不处理
        if (skipNextRefresh) {
            skipNextRefresh = false;
            return;
        }

        // 回到顶部
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            if (pullToRefresh != null) {
                pullToRefresh.refreshComplete();
            }
        }
    }

    // 接收关注的feed数据
    public void onEventMainThread(FollowTabRecommendShortVideoEvent event) {
        // Follow feeds replace the old ones, and the list scrolls to the top and is fully rebuilt.
        if (event == null || CollectionUtils.isEmpty(event.followTabRecommendFeeds)) {
            return;
        }

        // 更新关注列表，显示在最前面
        followFeeds.clear();
        followFeeds.addAll(event.followTabRecommendFeeds);

        recyclerView.scrollToPosition(0);
        rebuildMergedFeeds();
        adapter.setFeeds(mergedFeeds);
        updateListData();
    }

    // 隐藏视频上传的 Header
    public void onEventMainThread(HideSentVideoShareViewEvent event) {
        if (event == null) {
            return;
        }

        if (videoSentShareView != null) {
            videoSentShareView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(UploadEventBase event) {
        // 下一次重选 Tab 时不回到顶部
        skipNextRefresh = true;
    }

    public void onEventMainThread(ShortVideoTabAppendList event) {
        if (event == null || CollectionUtils.isEmpty(event.iFeeds)) {
            return;
        }

        // These feeds are not filtered and are not counted in loadedCount, so the server offset is
        // unchanged.
        recommendFeeds.addAll(event.iFeeds);

        // 重新合并显示列表
        rebuildMergedFeeds();
        adapter.setFeeds(mergedFeeds);
        notifyItemsInserted((ArrayList<RecyclerItemModel>) adapter.getItems(), event.iFeeds);
    }

    // 视频上传
    public void onEventMainThread(UploadEvent event) {
        if (event == null) {
            return;
        }

        // Type 0 shows the publishing state and type 1 the progress. Type 2 needs both uploadParam
        // and feedUserInfo before it shows success. Type 3 needs uploadParam and passes it to
        // startUpload with the event's message.
        switch (event.eventType) {
            // 开始发布
            case 0:
                if (videoSentShareView != null) {
                    videoSentShareView.showPublishing();
                }
                break;

            // 进度变化
            case 1:
                if (videoSentShareView != null) {
                    videoSentShareView.showPublishProgress(event.progress);
                }
                break;
            // 成功
            case 2:
                if (videoSentShareView != null) {
                    if (event.uploadParam != null && event.feedUserInfo != null) {
                        videoSentShareView.setVideoSendSuccess(true);
                        videoSentShareView.setFeedModel(event.feedUserInfo);
                        if (videoSentShareView != null) {
                            videoSentShareView.showPublishSuccess();
                        }
                    }
                }
                break;
            // 失败
            case 3:
                if (videoSentShareView != null) {
                    if (event.uploadParam != null) {
                        videoSentShareView.setVideoSendSuccess(false);
                        videoSentShareView.setFeedModel(null);
                        if (videoSentShareView != null) {
                            videoSentShareView.startUpload(event.uploadParam, event.message);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Follow feeds go first, in the same order updateListData uses to build the rows.
     */
    private void rebuildMergedFeeds() {
        mergedFeeds.clear();
        if (!CollectionUtils.isEmpty(followFeeds)) {
            mergedFeeds.addAll(followFeeds);
        }
        if (!CollectionUtils.isEmpty(recommendFeeds)) {
            mergedFeeds.addAll(recommendFeeds);
        }
    }

    public void onEventMainThread(ShortVideoTabMovePosition event) {
        if (event == null || event.feedUserInfoModel == null) {
            return;
        }
        scrollToFeed(event.feedUserInfoModel);
    }

    /**
     * Finds the feed with indexOf, which uses equals, and scrolls so that index is at the top. A
     * missing feed or an empty list leaves the scroll position unchanged.
     */
    private void scrollToFeed(FeedUserInfoModel feedUserInfoModel) {
        if (CollectionUtils.isEmpty(mergedFeeds) || feedUserInfoModel == null) {
            return;
        }

        int index = mergedFeeds.indexOf(feedUserInfoModel);
        if (index < 0) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(index, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        registerListeners();
    }

    //-----------------------------------------------------------
    // 定位相关
    //-----------------------------------------------------------

    private void onPullRefresh() {
        // With location permission and shouldShowRationale true, a location fix is taken first;
        // with permission and false, the refresh runs at once; without permission, a fix is
        // attempted. After a fix, the refresh comes from the LocationHolder event.
        pendingLocationRefresh = true;
        if (PermissionHelper.hasLocationPermission()) {
            if (PermissionHelper.shouldShowRationale()) {
                // 开始定位，定位成功以后再刷新数据
                startLocation();
            } else {
                // 直接刷新
                refreshShortVideoData2();
            }
        } else {
            // 重新开始定位，定位成功以后再刷新数据
            startLocation();
        }
    }

    private void initLocationClient() {
        if (locationClient == null) {
            // init locationClient
            locationClient = new AMapLocationClient(getContext().getApplicationContext());
            locationClient.setLocationListener(new LocationChangeListener(false, true));
        }
    }

    private void startLocation() {
        initLocationClient();
        if (locationClient != null) {
            LocationUtils.startLocation(locationClient);
        }
    }

    /**
     * 定位成功发布刷新数据请求
     */
    public void onEventMainThread(LocationHolder event) {
        // Location events that arrive when no refresh is pending are ignored.
        if (pendingLocationRefresh) {
            pendingLocationRefresh = false;
            refreshShortVideoData2();
        }
    }

    //-----------------------------------------------------------
    //   统计相关
    //-----------------------------------------------------------

    /**
     *
     * 可视区域可见性变化
     *
     * @param isResume 是否可见
     */
    @Override
    public void onPVVisibilityChanged(boolean isResume) {
        // Both positions must be known, or nothing is reported. When isResume is true the duration
        // is 0; otherwise it is the time since viewStartTime.
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstPosition != RecyclerView.NO_POSITION &&
                lastPosition != RecyclerView.NO_POSITION) {
            long duration = 0;
            if (!isResume) {
                duration = System.currentTimeMillis() - viewStartTime;
            }
            List<IFeed> feedList = adapter.getFeeds();
            reportFeedExposure(feedList, firstPosition, lastPosition, duration);
        }
    }

    /**
     * 上报Feed PV 数据
     *
     *
     * @param feedUserInfoModels 列表
     * @param firstPosition 第一个可见项
     * @param lastPosition 最后一个可见项
     * @param duration 可见时长
     */
    private void reportFeedExposure(List<IFeed> feedUserInfoModels, int firstPosition, int lastPosition, long duration) {
        // 统计
        if (firstPosition == RecyclerView.NO_POSITION ||
                lastPosition == RecyclerView.NO_POSITION ||
                CollectionUtils.isEmpty(feedUserInfoModels)) {
            return;
        }
        // Reports under the "feed_tab" label, with the visible position range and the adapter's
        // feed list.
        FeedShowTracker.getInstance().reportFeedShow("feed_tab", duration, firstPosition, lastPosition, feedUserInfoModels);
    }

}
