/*
 * Shows one recommendation tab as a two-column card grid with pull-to-refresh, wired to a
 * HomeHallChannelPresenter. The presenter's results come back through setDataList or
 * setDataListAt, which apply them only on first load or while both the list and the home pager are
 * idle. When a scroll stops, the view requests a refresh of the visible range, reports exposure
 * and moves the single animated card. Pull-to-refresh and refresh() ask for a full page. Lifecycle
 * calls start and stop the presenter's timed refresh, gated by the PageIndex event stored in
 * homeChangeType and by a static one-shot flag. List size changes drive the empty view and stream
 * preloading.
 */
package com.quavatro.cyvozo.business.main.channel.view;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.channel.adapter.HomeHallChannelAdapter;
import com.quavatro.cyvozo.business.main.channel.presenter.HomeHallChannelPresenter;
import com.quavatro.cyvozo.business.main.channel.view.contract.HomeRecCardView;
import com.quavatro.cyvozo.business.main.presenter.ElementPVPresenter;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.ui.TabTopRefreshChecker;
import com.quavatro.cyvozo.business.main.ui.fragment.HomeHallFragment;
import com.quavatro.cyvozo.business.main.ui.listener.ReloadView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.event.PageIndex;
import com.quavatro.cyvozo.mechanism.event.TypeToggleEvent;
import com.quavatro.cyvozo.mechanism.log.HallTrackLog;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.meelivevideo.utilities.FastServerSelector;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class HomeHallChannelView extends BaseTabView implements BaseRecyclerAdapter.SizeChangedListener, HomeRecCardView, ReloadView {

    /**
     * This flag is public and shared by every instance. When another component sets it false, the
     * next onResume resets it to true and skips its refresh and timer start once.
     */
    public static boolean INVALID_LAST_RESUME_REFRESH = true;

    private FlingSpeedRecycleView channelRecyclerView;
    private InkePullToRefresh pullRefresh;
    private InkeLoadingView loadingView;
    private HomeHallChannelAdapter channelAdapter;

    private HomeHallChannelPresenter channelPresenter;
    private View bottomBgView;
    private TextView emptyView;


    /**
     * Time of the last drag that started from rest, or of the last resume. reload reports the time
     * since then as the view duration.
     */
    private long lastInteractionTime = 0;
    private String tabKey;
    private String tabTitle;
    private boolean hasLoaded;
    private GlobalTitleBar titleBar;
    private ElementPVPresenter exposureTracker = new ElementPVPresenter(this);

    private long lastRefreshTime = -1L;
    /**
     * True only after the list has settled at idle, so a drag that interrupts a fling does not
     * move lastInteractionTime.
     */
    private boolean dragArmed = true;
    /**
     * Stays true until a non-empty list has been applied. Together with an empty cards list, it
     * marks a load as the first.
     */
    private boolean initialLoad = true;
    private SafeGridLayoutManager layoutManager;
    private boolean inActivity = false;
    /**
     * Last page index from the PageIndex event; onResume only refreshes when it is 1.
     */
    private int homeChangeType;
    /**
     * Backing list handed to the adapter in replaceData; setDataListAt refills it in place.
     */
    private ArrayList<HomeRecCard> cards;
    /**
     * Position and card currently flagged with needAnim, or -1 and null when there is none.
     */
    private int animatingPosition = -1;
    private HomeRecCard animatingCard;
    /**
     * Cleared on pause so that updateAnimCard does nothing while the tab is hidden.
     */
    private boolean isVisibleToUser;

    public HomeHallChannelView(Context context) {
        super(context);
    }

    public HomeHallChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.main_hall_channeltab);
        setBackgroundColor(getResources().getColor(R.color.inke_color_12));

        // The tab identity must be read before the presenter is built, because the presenter keeps
        // the tabKey it receives.
        Bundle bundle = getViewParam().extras;
        if (bundle != null) {
            this.tabKey = bundle.getString("TAB_KEY");
            this.tabTitle = bundle.getString("TAB_TITLE");
            this.inActivity = bundle.getBoolean("TAB_IN_ACTIVITY");
        }

        channelPresenter = new HomeHallChannelPresenter(this, tabKey);

        this.titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);

        // When the tab is opened as its own activity, it shows a title bar whose back button
        // finishes the host, which must then be a CyvoZoBaseActivity.
        if (inActivity) {
            this.titleBar.setVisibility(View.VISIBLE);
            this.titleBar.setTitle(this.tabTitle);

            this.titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
                @Override
                public void onBackClick() {
                    ((CyvoZoBaseActivity) getContext()).finish();
                }

            });
        }

        bottomBgView = findViewById(R.id.main_fragment_bottom_bg_view);

        if (inActivity) {
            bottomBgView.setVisibility(View.GONE);
        } else {
            bottomBgView.setVisibility(View.VISIBLE);
        }

        channelRecyclerView = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
        channelRecyclerView.setFlingSpeedY(0.7);
        channelRecyclerView.setHasFixedSize(true);
        // Two spans per row; spanSizeAt lets some view types take the whole row.
        layoutManager = new SafeGridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSizeAt(position);
            }
        });
        layoutManager.setSmoothScrollbarEnabled(true);
        channelRecyclerView.setLayoutManager(layoutManager);
        channelRecyclerView.addItemDecoration(new HomeHallChannelDecoration(getContext()));

        // With change animations off, the notifyItemChanged calls from updateAnimCard and the
        // range updates redraw items without a crossfade.
        channelRecyclerView.getItemAnimator().setChangeDuration(0);
        //关闭item变化动画
        ((SimpleItemAnimator) channelRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        channelRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a drag that starts while dragArmed is set records the time.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && dragArmed) {
                    lastInteractionTime = System.currentTimeMillis();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // An empty or unlaid-out list gives NO_POSITION, and then nothing is requested
                    // or reported.
                    if (RecyclerView.NO_POSITION == firstPosition || RecyclerView.NO_POSITION == lastPosition) {
                        return;
                    }
                    // Type 3 marks a scroll-stop refresh of exactly the visible range.
                    channelPresenter.requestPositions(3, new int[]{firstPosition, lastPosition});
                    //ViewItem PV
                    if (exposureTracker != null) {
                        exposureTracker.reportPV();
                    }
                    updateAnimCard();
                }
                //仅空闲时 dragArmed = true;
                dragArmed = (newState == RecyclerView.SCROLL_STATE_IDLE);

            }
        });

        //pullRefresh
        pullRefresh = (InkePullToRefresh) findViewById(R.id.pull_refresh);
        pullRefresh.setPtrHandler(new TabTopRefreshChecker(pullRefresh, 0) {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull within 1000 ms of the last started refresh only closes the header; e.g. a
                // refresh at t and a pull at t+600 ms send no second request. Math.abs also covers
                // a clock set backwards.
                if (-1L != lastRefreshTime && Math.abs(System.currentTimeMillis() - lastRefreshTime) < 1000) {
                    hideLoading();
                } else {
                    lastRefreshTime = System.currentTimeMillis();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // Type 4 shows the loading view, and the last visible position is passed as
                    // the slide position.
                    channelPresenter.requestPage(4, lastPosition, 0);
                }
            }
        });

        emptyView = (TextView) findViewById(R.id.list_emptyview);
        loadingView = (InkeLoadingView) this.findViewById(R.id.inke_hot_loading);
        cards = new ArrayList<>();
        // The adapter needs an Activity, so this view must be created with an Activity context.
        channelAdapter = new HomeHallChannelAdapter((Activity) getContext(), "tab_channel", tabKey);
        channelAdapter.setOnListSizeChangedListener(this);
        channelRecyclerView.setAdapter(channelAdapter);
        this.isVisibleToUser = true;
    }

    /**
     * View types 6 and 7 fill both columns and all others take one, so two other cards share a
     * row. Before the adapter exists, every item gets one span.
     */
    private int spanSizeAt(int position) {
        int spanSize = 1;
        if (channelAdapter != null) {
            int type = channelAdapter.getItemViewType(position);
            switch (type) {
                case 6:
                case 7:
                    spanSize = 2;
                    break;
                default:
                    break;
            }
        }
        return spanSize;
    }


    @Override
    public void refresh() {
        // Ignored while a pull refresh is running. Otherwise the list jumps to the top and asks
        // for a full page with type 0 from position 0.
        if (pullRefresh == null || !pullRefresh.isRefreshing()) {
            if (channelRecyclerView != null) {
                channelRecyclerView.scrollToPosition(0);
            }
            if (channelPresenter != null) {
                channelPresenter.requestPage(0, 0, 0);
            }
            super.refresh();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The guard keeps repeated attaches from registering this view twice. The
        // onEventMainThread methods receive events only while the view is attached.
        super.onAttachedToWindow();
        hideLoading();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        // Resetting lastInteractionTime makes the next reload measure view time from this resume.
        super.onResume();
        lastInteractionTime = System.currentTimeMillis();

        int firstDataPosition = 0;
        int lastDataPosition = 0;
        if (channelRecyclerView != null && layoutManager != null) {

            firstDataPosition = layoutManager.findFirstVisibleItemPosition();
            lastDataPosition = layoutManager.findLastVisibleItemPosition();
            if (exposureTracker != null) {
                exposureTracker.scheduleDelayedPV();
            }

            // A false flag consumes this resume: it is reset and nothing below runs, so the timer
            // is not started.
            if (!INVALID_LAST_RESUME_REFRESH) {
                INVALID_LAST_RESUME_REFRESH = true;
            } else {
                // Runs only when the home page index is 1. The first such resume only starts the
                // timer; later ones also let the presenter choose a partial or full refresh from
                // the pause length.
                if (homeChangeType == 1) {
                    this.isVisibleToUser = true;
                    updateAnimCard();
                    if (channelPresenter != null) {
                        if (hasLoaded) {
                            channelPresenter.onResume(firstDataPosition, lastDataPosition);
                        }
                        channelPresenter.startAutoRefresh();
                    }
                    hasLoaded = true;
                }
            }
        }

    }

    @Override
    public void onPause() {
        // Stopping the timer here pairs with startAutoRefresh in onResume, so no silent reloads
        // run while the tab is hidden.
        super.onPause();
        this.isVisibleToUser = false;
        if (channelPresenter != null) {
            channelPresenter.onPause();
            channelPresenter.stopAutoRefresh();
        }
        if (exposureTracker != null) {
            exposureTracker.onPause();
        }

    }


    /**
     * Updates are applied only when the home ViewPager and this list are both at rest, so items do
     * not change under the user's finger.
     */
    private boolean canAutoLoad() {
        return HomeHallFragment.pageScrollState == ViewPager.SCROLL_STATE_IDLE && channelRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    private void showEmptyView() {
        // Shown only when the adapter is empty, so an empty result never covers cards already on
        // screen.
        if (channelRecyclerView.getAdapter().getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        // Ends the pull refresh (the city tab's onRefreshFinished does the same); starting one here
        // left the header spinning, as a refresh in progress ignores autoRefresh.
        if (pullRefresh != null) {
            pullRefresh.refreshComplete();
        }
    }

    public void onEventMainThread(TypeToggleEvent event) {
        // A null tabKey or a null event type applies the toggle to this tab. Otherwise the type
        // must match tabKey, ignoring case.
        if (tabKey == null || event.type == null || tabKey.equalsIgnoreCase(event.type)) {
            if (pullRefresh != null) {
                pullRefresh.setPullRefreshEnable(event.enable);
            }
        }
    }

    /***
     * list change callback
     * @param listSize
     */
    @Override
    public void onSizeChanged(int listSize) {
        // A size of zero or less shows the empty view. Any other size preloads streams and hides
        // it.
        if (listSize <= 0) {
            showEmptyView();
        } else {
            try {
                ArrayList<HomeRecCard> liveList = (ArrayList<HomeRecCard>) channelAdapter.getItems();
                if (liveList != null) {
                    for (HomeRecCard recCard : liveList) {
                        if (recCard == null || recCard.cover == null) {
                            continue;
                        }
                        // Only cards with cover style 1 or 2, a live_info stream address and
                        // optimal equal to 0 get a stream preload.
                        int style = recCard.cover.style;
                        if (style != 1 && style != 2) {
                            continue;
                        }
                        if (recCard.data == null || recCard.data.live_info == null) {
                            continue;
                        }
                        LiveModel liveInfo = recCard.data.live_info;
                        if (!TextUtils.isEmpty(liveInfo.stream_addr)) {
                            if (liveInfo.optimal == 0) {
                                FastServerSelector.getInstance().preloadLiveStream(liveInfo.stream_addr);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception here, including a failed cast of getItems, is printed and
                // swallowed, so hideEmptyView still runs.
                ThrowableExtension.printStackTrace(e);
            }
            hideEmptyView();
        }
    }

    @Override
    public void reload() {
        // Nothing is logged before layout or with an empty adapter; a negative first position also
        // stops it below.
        if (channelRecyclerView == null || layoutManager == null || channelAdapter == null || channelAdapter.getItemCount() == 0) {
            return;
        }
        ArrayList<HomeRecCard> arr = new ArrayList<>();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first < 0) {
            return;
        }
        // Collects each visible card that has a cover, with the range inclusive at both ends.
        for (int position = first; position <= last; position++) {
            HomeRecCard model = channelAdapter.getCard(position);
            if (model == null || model.cover == null) {
                continue;
            }
            arr.add(model);
        }
        long timestamp = System.currentTimeMillis();
        // View duration in ms since the last drag or resume; e.g. a resume at 10000 and a reload
        // at 13500 give 3500.
        long duration = timestamp - lastInteractionTime;
        if (arr.size() != 0) {
            HallTrackLog.trackRecCardShow(arr, duration, this.tabKey, "0");
        }
    }

    @Override
    public void backToTop() {
        // Scrolls without animation and ends any pull refresh, so the header is not left spinning.
        if (channelRecyclerView != null) {
            channelRecyclerView.scrollToPosition(0);
            if (pullRefresh != null) {
                pullRefresh.refreshComplete();
            }
        }
    }

    /***
     * 记录首页当前页索引
     * @param homeChangeEvent
     */
    public void onEventMainThread(PageIndex homeChangeEvent) {
        // onResume compares the stored index against 1.
        if (homeChangeEvent != null) {
            homeChangeType = homeChangeEvent.page;
        }
    }

    @Override
    public void setDataList(@NonNull ArrayList<HomeRecCard> dataList) {
        // The loading view is hidden for every result, even one that is then dropped.
        hideLoadingView();

        //首次请求
        boolean isFirstLoad = CollectionUtils.isEmpty(cards) && initialLoad;

        //仅第一次加载或则停止滚动时进行数据更新
        if (CollectionUtils.isEmpty(dataList)) {
            // An empty result shows the empty view only on the first load and otherwise leaves the
            // current list in place. A non-empty result that arrives while scrolling is dropped.
            if (isFirstLoad) {
                showEmptyView();
            }
        } else if (isFirstLoad || canAutoLoad()) {
            replaceData(dataList);
        }
    }

    @Override
    public void setDataListAt(ArrayList<HomeRecCard> cards, int startPosition, int endPosition) {
        // Range updates need an idle list and an existing list; otherwise the result is discarded.
        if (!canAutoLoad() || channelAdapter == null || channelRecyclerView == null) {
            return;
        }
        if (CollectionUtils.isEmpty(this.cards)) {
            return;
        }

        // The end is checked against the incoming list, which shadows the field. A single-item
        // range, e.g. 3 to 3, is rejected too.
        if (startPosition >= endPosition || startPosition < 0 || endPosition > (cards.size() - 1)) {
            return;
        }

        // The whole backing list is swapped, but only the given range is notified; e.g. 2 to 5
        // notifies 4 items from position 2.
        this.cards.clear();
        this.cards.addAll(cards);

        channelAdapter.notifyItemRangeChanged(startPosition, endPosition - startPosition + 1);
        updateAnimCard();

    }


    /**
     * initialLoad becomes false only once a non-empty list is applied, so isFirstLoad stays true
     * through empty results.
     */
    private void replaceData(ArrayList<HomeRecCard> dataList) {
        if (!CollectionUtils.isEmpty(dataList)) {
            initialLoad = false;
        }
        cards.clear();
        cards.addAll(dataList);
        channelAdapter.setItems(cards);
        channelAdapter.notifyListChanged();

        updateAnimCard();
    }

    @Override
    public void showLoading() {
        if (loadingView == null) {
            return;
        }
        // The loader appears only while the list is empty, and it then takes the empty view's
        // place.
        if ((channelAdapter == null || channelAdapter.getItemCount() == 0)) {
            hideEmptyView();
            loadingView.show();
        }
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    //为可见区域内第一张符合条件的卡片开启动效
    private void updateAnimCard() {
        // Requires a laid-out list with items and the tab visible to the user.
        if (channelRecyclerView == null || layoutManager == null || channelAdapter == null) {
            return;
        }
        if (!isVisibleToUser) {
            return;
        }
        int itemCount = channelAdapter.getItemCount();
        if (itemCount == 0) {
            return;
        }
        int find = -1;
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        //不需要动效
        if (animatingCard != null) {
            // The old card loses its flag and its position is redrawn before a new one is chosen,
            // so at most one card animates.
            animatingCard.needAnim = false;
        }
        //刷新旧需要的图片
        if (animatingPosition != -1 && animatingPosition < itemCount) {
            channelAdapter.notifyItemChanged(animatingPosition);
            animatingPosition = -1;
            animatingCard = null;
        }
        //找到第一个需要动效的卡片
        if (first >= 0 && first <= 50) {
            // Searched only when a completely visible item exists at position 50 or lower. The
            // first card with cover style 4 whose redirect_type is not public_live is chosen.
            for (int idx = first; idx <= last; idx++) {
                HomeRecCard model = channelAdapter.getCard(idx);
                if (model != null && model.cover != null && model.data != null) {
                    if (model.cover.style == 4
                            && !TextUtils.equals("public_live", model.data.redirect_type)) {
                        find = idx;
                        model.needAnim = true;
                        animatingCard = model;
                        animatingPosition = find;
                        break;
                    }
                }
            }
            //刷新新需要的图片
            if (find != -1 && find < itemCount) {
                // Only the newly chosen position is redrawn to start its animation.
                channelAdapter.notifyItemChanged(find);
            }
        }
    }

    /***
     * 滑动item分割线
     */
    private class HomeHallChannelDecoration extends RecyclerView.ItemDecoration {
        /**
         * This is 3 dp in pixels. Side insets add up, so neighbouring columns sit 6 dp apart, and
         * the doubled bottom inset puts rows 6 dp apart.
         */
        private int spacing;

        HomeHallChannelDecoration(Context context) {
            this.spacing = DensityUtils.dp2px(context, 3.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (channelAdapter != null) {
                int position = parent.getChildAdapterPosition(view);
                // A view removed from the adapter reports NO_POSITION (-1) and gets no inset.
                if (position >= 0 && position <= channelAdapter.getItemCount()) {
                    outRect.left = spacing;
                    outRect.right = spacing;
                    outRect.bottom = spacing * 2;
                }
            }
        }
    }
}
