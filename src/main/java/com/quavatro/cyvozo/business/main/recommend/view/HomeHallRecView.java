/*
 * Shows recommendation cards in a two-column grid inside a pull-to-refresh layout, with an area
 * header above the cards and a load-more footer below them. init builds the adapter, layout
 * manager, listeners and presenter, and must run before any other method because every other
 * method uses those objects. The presenter sends results back through appendCards, which either
 * replaces or extends the card list. Scrolling, pulling, tab resume and pause, and EventBus events
 * all drive the presenter's refresh cycle, ticker and loads. Long-press dislike overlays and a
 * one-time dislike tip are attached to item views and removed together by removeFloatingViews.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.event.ChatEvent;
import com.quavatro.cyvozo.business.main.presenter.ElementPVPresenter;
import com.quavatro.cyvozo.business.main.recommend.adapter.HomeHallRecAdapter;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.manager.HomeSubTabManager;
import com.quavatro.cyvozo.business.main.recommend.manager.RecyclerViewScrollManager;
import com.quavatro.cyvozo.business.main.recommend.presenter2.HomeHallRecPresenter;
import com.quavatro.cyvozo.business.main.recommend.view.callback.RecommendView;
import com.quavatro.cyvozo.business.main.ui.TabTopRefreshChecker;
import com.quavatro.cyvozo.business.main.ui.fragment.HomeHallFragment;
import com.quavatro.cyvozo.business.main.ui.listener.ReloadView;
import com.quavatro.cyvozo.business.redpocket.RedPocketFloatButton;
import com.quavatro.cyvozo.business.tab.livepreview.util.DateUtil;
import com.quavatro.cyvozo.business.user.account.ui.view.PhoneBindGuideView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.CityInfo;
import com.quavatro.cyvozo.mechanism.event.PageIndex;
import com.quavatro.cyvozo.mechanism.event.TypeToggleEvent;
import com.quavatro.cyvozo.mechanism.log.HallTrackLog;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.network.NetworkChangeEvent;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecCardDislike;
import com.quavatro.meelivevideo.utilities.FastServerSelector;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements the adapter's long-click listener, the dislike layer's callbacks, the
 * presenter-facing RecommendView contract (appendCards, showCardsPage, showEmpty, showMessage,
 * showLoading, hideLoading) and ReloadView, whose reload sends the exposure log for the visible
 * cards.
 */
public class HomeHallRecView extends BaseTabView
        implements HomeHallRecAdapter.HomeHallDataListener, DisLikeLayerView.CardItemNeedChangeListener, RecommendView,
        ReloadView {

    /**
     * List given to adapter.setItems in init. Every change to it below is followed by an adapter
     * notify call. An index here equals the adapter position minus adapter.getHeaderCount().
     */
    private ArrayList<HomeRecCard> cards;

    private InkePullToRefresh refreshLayout;
    private FlingSpeedRecycleView recyclerView;
    private HomeHallRecAdapter adapter;
    private HomeHallLoadMoreView loadMoreView;
    private DisLikeLayerView disLikeLayer;
    private HomeHallRecAreaHeaderView areaHeader;
    private HomeHallRecPresenter presenter;
    private TextView emptyView;
    private PhoneBindGuideView phoneBindGuideView;
    private TextView recTipView;
    private View networkErrorView;
    private RedPocketFloatButton redPocketButton;
    private HomeHallTopFuncView topFuncView;
    private AppBarLayout appBarLayout;

    /**
     * The single card whose needAnim flag is set, paired with its adapter position in
     * animatingPosition. updateAnimatedCard clears the pair and picks it again.
     */
    private HomeRecCard animatingCard;
    private SafeGridLayoutManager layoutManager;
    /**
     * Used only by showRecommendTip to pick the number shown in the tip.
     */
    private Random random = new Random();
    /**
     * Set when a scroll begins. reload measures browsing time from here when exposureTrackPending
     * is true.
     */
    private long browseStartTime = 0;

    /**
     * Static, so it is shared by every instance. When it is false, the next onTabResume of any
     * instance sets it back to true and skips its resume work once. While it is true, resume work
     * runs.
     */
    public static boolean skipNextResume = true;
    private String selectedCity;
    /**
     * -1 means no pull has been accepted yet. A pull within 1000 ms of the last accepted pull is
     * only dismissed.
     */
    private long lastPullTime = -1L;
    /**
     * True from an accepted pull until replaceCards shows the recommend tip, or until refresh,
     * showEmpty or the hot-switch event clears it. While it is true, long-press dislike is
     * refused.
     */
    private boolean pullRefreshing = false;
    private String tabKey;

    /**
     * The first resume only starts the refresh cycle and the ticker. Later resumes also report
     * page show and reload the sub tabs.
     */
    private boolean firstResumeDone;
    /**
     * Set when scrolling settles and cleared by reload. It tells reload to report real browsing
     * time instead of the large default.
     */
    private boolean exposureTrackPending = false;

    private ElementPVPresenter hallScrollTracker = new ElementPVPresenter(this);

    /**
     * Last page index received through a PageIndex event. onTabResume does its work only when this
     * is 1.
     */
    private int homeChangeType;
    /**
     * Guards against overlapping load-more requests. onLoadMore sets it, and appendCards clears
     * it, or sets it again when it retries.
     */
    private boolean loadingMore = false;
    /**
     * Once true, insertDislikeTip does nothing for the life of this view. It starts from the
     * persisted daily record.
     */
    private boolean dislikeTipShown = false;

    private AnimatorSet tipAnimator;
    private int animatingPosition;
    private DisLikeTipLayerView disLikeTipLayer;

    public HomeHallRecView(Context context) {
        this(context, null);
    }

    public HomeHallRecView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void init() {
        super.init();

        setContentView(R.layout.main_hall_rec);

        // The tab key comes from the view's extras and defaults to "recommend". It is passed to
        // the presenter, adapter, footer and trackers.
        Bundle extras = getViewParam().extras;
        if (extras != null && extras.containsKey("TAB_KEY")) {
            tabKey = extras.getString("TAB_KEY");
        } else {
            tabKey = "recommend";
        }

        presenter = new HomeHallRecPresenter(this, tabKey);
        selectedCity = getDefaultSelectCity();
        dislikeTipShown = hasDislikeTipToday();

        cards = new ArrayList<>();

        // The context must be an Activity, otherwise this cast throws ClassCastException.
        adapter = new HomeHallRecAdapter((Activity) getContext(), "recommend", tabKey);
        adapter.setItems(cards);

        disLikeLayer = new DisLikeLayerView(getContext());
        disLikeLayer.setOnCardItemNeedChangeListener(this);

        areaHeader = new HomeHallRecAreaHeaderView(getContext());
        // One header is added here, so most position conversions below subtract
        // adapter.getHeaderCount() to turn an adapter position into a card index.
        adapter.addHeaderView(areaHeader);

        loadMoreView = new HomeHallLoadMoreView(getContext(), tabKey);
        // Tapping the finished footer scrolls the list to the top and expands the app bar.
        loadMoreView.setOnLoadFinishClickListener(() -> scrollToTopAndExpand());
        adapter.addFooterView(loadMoreView);

        adapter.setOnItemLongClickListener(this);

        recyclerView = (FlingSpeedRecycleView) this.findViewById(R.id.recyclerView);
        // Two columns. The span lookup lets the adapter decide how many of the two columns each
        // position takes.
        layoutManager = new SafeGridLayoutManager(getContext(), 2);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemSpan(position);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setFlingSpeedY(0.8f);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new HomeRecDecoration(getContext()));
        // Change animations are off, so the notifyItemChanged calls in updateAnimatedCard and
        // onCardNeedChange rebind in place without a cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.addOnScrollListener(new RecyclerViewScrollManager() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // The refresh cycle restarts only when the list is idle with the header or the
                    // first row at the top. onScrollBegin always stops it, so the two must stay
                    // paired.
                    if (firstVisiblePosition <= adapter.getHeaderCount()) {
                        presenter.startRefreshCycle();
                    }

                    // Marks that scrolling has stopped. schedulePV(0) leads on to exposure
                    // tracking, and reload then uses the time since onScrollBegin.
                    if (hallScrollTracker != null) {
                        HomeHallRecView.this.exposureTrackPending = true;
                        hallScrollTracker.schedulePV(0);
                    }

                    // New rows may be visible now, so the animated card is chosen again from them.
                    updateAnimatedCard();
                }

            }

            @Override
            public void onScrollBegin() {
                // Overlays are tied to item views that are about to move, so they are removed as
                // soon as a scroll starts. The refresh cycle is paused until the list is idle near
                // the top again.
                removeFloatingViews();
                presenter.stopRefreshCycle();
                browseStartTime = System.currentTimeMillis();
            }

            @Override
            public boolean shouldLoadMore() {
                // The threshold is presenter.getItemCount(). For example, with 50 adapter items
                // and a threshold of 6, loading starts once the last visible position reaches 44.
                // It also needs the national area, a non-empty list and a footer that is not
                // showing "finished".
                return !loadingMore
                        && isNationalTab()
                        && !CollectionUtils.isEmpty(cards)
                        && lastVisiblePosition > 0
                        && lastVisiblePosition + getLoadmorethreshod() >= adapter.getItemCount()
                        && !loadMoreView.isFinishShown();
            }

            @Override
            public void onLoadMore() {
                // Set before the request, so shouldLoadMore and shouldRefreshOnIdle stay
                // false until appendCards clears it.
                loadingMore = true;
                // Converts the last visible adapter position to a card index. For example, header
                // count 1 and last visible 9 gives card 8.
                presenter.loadCards(4, lastVisiblePosition - adapter.getHeaderCount());
            }

            @Override
            public boolean shouldRefreshOnIdle() {
                return !loadingMore;
            }

            @Override
            public void refreshOnIdle() {
                // -1 means no item is visible. The visible range is converted to card indices, for
                // example adapter positions 1..6 with one header become cards 0..5.
                if (-1 != firstVisiblePosition && -1 != lastVisiblePosition) {
                    int n = adapter.getHeaderCount();
                    presenter.loadCardsAt(2,
                            new int[] {firstVisiblePosition - n, lastVisiblePosition - n});
                }
            }
        });

        refreshLayout = (InkePullToRefresh) findViewById(R.id.pull_refresh);
        refreshLayout.setPtrHandler(new TabTopRefreshChecker(refreshLayout, 0) {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                removeFloatingViews();
                long now = System.currentTimeMillis();
                // Math.abs also catches a clock that went backwards. For example, a pull at t is
                // accepted, a pull at t+600 only closes the spinner, and a pull at t+1500 loads
                // and becomes the new lastPullTime.
                if (-1 != lastPullTime && Math.abs(now - lastPullTime) < 1000) {
                    hideLoading();
                } else {
                    lastPullTime = now;

                    // The position is read before the load, so the presenter is told how far the
                    // user had scrolled.
                    int last = layoutManager.findLastVisibleItemPosition() - adapter.getHeaderCount();
                    presenter.loadCards(3, last);
                    HomeHallRecView.this.pullRefreshing = true;

                    HomeSubTabManager homeSubTabManager = HomeSubTabManager.getInstance();
                    if (!homeSubTabManager.isTabsEmpty()) {
                        // Sub tabs are reloaded only when some already exist, and they are flagged
                        // for update so the top view picks them up.
                        homeSubTabManager.reloadTabs();
                        homeSubTabManager.setNeedUpdate(true);
                    }
                }
            }
        });

        appBarLayout = (AppBarLayout) this.findViewById(R.id.rec_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Pull-to-refresh works only while the app bar is fully expanded, with offset 0.
                // Otherwise a pull would compete with collapsing the bar.
                refreshLayout.setPullRefreshEnable(i == 0);
            }
        });

        emptyView = (TextView) HomeHallRecView.this.findViewById(R.id.list_emptyview);
        phoneBindGuideView = (PhoneBindGuideView) findViewById(R.id.phone_bind_guide_view);
        phoneBindGuideView.setFrom(0);
        phoneBindGuideView.init();

        initTipAnimator();

        networkErrorView = HomeHallRecView.this.findViewById(R.id.network_error);
        // Sets the banner for the current network state. Later changes arrive through
        // NetworkChangeEvent.
        updateNetworkError();

        presenter.reqDisLikeReplace();

        redPocketButton = (RedPocketFloatButton) this.findViewById(R.id.red_pocket_float_button);
        redPocketButton.setFrom("recommend");

        presenter.reqRedPocketFloatButton();

        topFuncView = (HomeHallTopFuncView) this.findViewById(R.id.rec_topfun);
        // The top function view is made visible only when there are no sub tabs. Otherwise it
        // keeps the visibility set in the layout.
        if (HomeSubTabManager.getInstance().isTabsEmpty()) {
            topFuncView.setVisibility(VISIBLE);
        }

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, so the top view always has this view's latest
                // measured height.
                topFuncView.setContainerHeight(getMeasuredHeight());
            }
        });
    }

    /**
     * Reads the saved area name, which defaults to the recommend label. An empty name, the hot
     * label or the recommend label all become the all-country label, so a fresh install starts in
     * national mode.
     */
    private String getDefaultSelectCity() {
        String city = PreferenceManager.getInstance().getString("CHOICE_AREA_NAME",
                ResourceUtils.getString(R.string.hall_rec));
        if (TextUtils.isEmpty(city) || ResourceUtils.getString(R.string.hall_hot).equals(city)
                || ResourceUtils.getString(R.string.hall_rec).equals(city)) {
            city = ResourceUtils.getString(R.string.allcountry);
        }

        return city;
    }

    /**
     * The record is a chain of "date#" entries added by saveDislikeTipToday. With three or more
     * entries the tip counts as shown for good. Otherwise it counts only if today's entry is
     * present. For example, "d1#d2#" splits into 2 parts, so today is checked, while "d1#d2#d3#"
     * splits into 3 parts and returns true.
     */
    private boolean hasDislikeTipToday() {
        String date_str = LocalCacheFactory.create("HomeHallRec_Dislike_Tip", "").get();
        if (TextUtils.isEmpty(date_str)) {
            return false;
        }

        String[] split = date_str.split("#");
        if (split.length >= 3) {
            return true;
        }

        // Current time in seconds, as passed to DateUtil.formatDate.
        String date = DateUtil.formatDate(System.currentTimeMillis() / 1000);
        return date_str.contains(date + "#");
    }

    /**
     * Appends one "date#" entry per call, which moves the record toward the three-entry limit that
     * hasDislikeTipToday checks.
     */
    public void saveDislikeTipToday() {
        LocalCacheFactory.DailyRecord dailyRecord = LocalCacheFactory.create("HomeHallRec_Dislike_Tip", "");
        String date_str = dailyRecord.get();
        String date = DateUtil.formatDate(System.currentTimeMillis() / 1000);
        dailyRecord.set(date_str + date + "#");
    }

    /**
     * Builds a two-step sequence. First the tip fades in over 500 ms with its margins reset. Then,
     * after a 1200 ms hold, it slides up 40 dp over 700 ms and is hidden. The whole run takes 2400
     * ms.
     */
    private void initTipAnimator() {
        recTipView = (TextView) findViewById(R.id.rec_tip);

        // A single-value animator. Only its animated fraction, from 0 to 1, is used as the alpha.
        ValueAnimator animator1 = ValueAnimator.ofFloat(1).setDuration(500);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                recTipView.setAlpha(animation.getAnimatedFraction());
            }
        });

        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                recTipView.setVisibility(VISIBLE);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recTipView.getLayoutParams();
                // The margin is reset because the previous run left the view shifted up by the
                // slide step.
                layoutParams.setMargins(0, 0, 0, 0);
                recTipView.setLayoutParams(layoutParams);
            }
        });

        ValueAnimator animator2 = ValueAnimator.ofFloat(1).setDuration(700);
        animator2.setStartDelay(1200);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recTipView.getLayoutParams();
                // The top margin grows negative with the fraction. For example, 40 dp at density 3
                // is 120 px, so at fraction 0.5 the margin is -60.
                int margin = (int) (animation.getAnimatedFraction() * -DensityUtils.dp2px(getContext(), 40));
                layoutParams.setMargins(0, margin, 0, 0);
                recTipView.setLayoutParams(layoutParams);
            }
        });
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recTipView.setVisibility(GONE);
            }
        });

        tipAnimator = new AnimatorSet();
        tipAnimator.playSequentially(animator1, animator2);
    }

    private int getItemSpan(int position) {
        // Falls back to one column if the adapter is not set yet.
        return null == adapter ? 1 : adapter.getSpanSize(position);
    }

    private int getLoadmorethreshod() {
        return presenter.getItemCount();
    }

    /**
     * Does nothing while the pull spinner is active. Otherwise it jumps to the top, clears
     * pullRefreshing so no recommend tip follows, and asks the presenter to load with code 0 from
     * position 0.
     */
    @Override
    public void refresh() {
        if (refreshLayout == null || !refreshLayout.isRefreshing()) {
            recyclerView.scrollToPosition(0);
            pullRefreshing = false;
            presenter.loadCards(0, 0);
            super.refresh();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Closes any spinner left from before the view was detached.
        hideLoading();
        // The check avoids registering twice. The onEventMainThread methods below receive events
        // on the main thread only while the view is attached.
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
    public void onTabResume() {
        super.onTabResume();

        // A false skipNextResume uses up this resume. homeChangeType must be 1 for the rest to
        // run.
        if (!skipNextResume) {
            skipNextResume = true;
        } else {
            if (homeChangeType != 1) {
                return;
            }

            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            int n = adapter.getHeaderCount();

            if (firstResumeDone) {
                // The visible range is reported as card indices.
                presenter.onPageShow(first - n, last - n);
                if (topFuncView != null) {
                    HomeSubTabManager homeSubTabManager = HomeSubTabManager.getInstance();
                    homeSubTabManager.setNeedUpdate(true);
                    homeSubTabManager.loadTabs(new HomeHallTopFuncRefreshListener(topFuncView));
                }
            }

            // Matches the scroll-idle rule: the refresh cycle runs only when the first visible row
            // is the header or the first row.
            if (first <= n) {
                presenter.startRefreshCycle();
            }

            presenter.startTicker();

            firstResumeDone = true;
        }
    }

    @Override
    public void onTabPause() {
        super.onTabPause();

        // Stops everything that onTabResume and the scroll listener started, so nothing refreshes
        // or ticks while the tab is hidden.
        removeFloatingViews();
        if (null != this.presenter) {
            presenter.stopTicker();
            presenter.stopRefreshCycle();
            presenter.onPageHide();
        }

        if (hallScrollTracker != null) {
            hallScrollTracker.onPause();
        }
    }

    /**
     * True when both the home ViewPager, read through a static field, and this list are idle.
     * showCardsPage swaps data only then, so rows do not change under a moving finger.
     */
    private boolean isIdleAtTop() {
        return HomeHallFragment.pageScrollState == ViewPager.SCROLL_STATE_IDLE && recyclerView
                .getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    private void showEmptyView() {
        emptyView.setVisibility(VISIBLE);
    }

    private void hideEmptyView() {
        if (emptyView.getVisibility() == VISIBLE) {
            emptyView.setVisibility(GONE);
        }
    }

    @Override
    public void showLoading() {
        // The presenter's loading state is shown by jumping to the top with the app bar expanded.
        // Because scrollToTopAndExpand also completes the refresh, no spinner remains.
        this.scrollToTopAndExpand();
    }

    @Override
    public void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
        if (topFuncView != null) {
            // The top function view's tabs are refreshed each time loading ends.
            topFuncView.refreshTabs();
        }
    }

    public void onEventMainThread(TypeToggleEvent event) {
        // The event applies when either key is null, or when the keys match ignoring case.
        if ((this.tabKey == null) || (event.type == null) || (this.tabKey.equalsIgnoreCase(event.type))) {
            if (refreshLayout != null) {
                refreshLayout.setPullRefreshEnable(event.enable);
            }
        }
    }

    public void onEventMainThread(NetworkChangeEvent event) {
        updateNetworkError();
    }

    /**
     * Only the no-network and OK modes change the banner. Any other mode leaves it as it is.
     */
    protected void updateNetworkError() {
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            if (networkErrorView.getVisibility() == View.GONE) {
                networkErrorView.setVisibility(View.VISIBLE);
            }
        } else if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Collects stream addresses from style 1 and 2 cards whose live info has a non-empty address
     * and optimal equal to 0, and hands them to FastServerSelector in one call. Any exception is
     * caught, so preloading cannot interrupt the list update that called it.
     */
    private void preloadStreams(ArrayList<HomeRecCard> cards) {
        if (!CollectionUtils.isEmpty(cards)) {
            try {
                ArrayList<String> urls = new ArrayList<>();
                for (HomeRecCard card : cards) {
                    if (card != null && card.cover != null) {
                        int style = card.cover.style;
                        if (style != 1 && style != 2) {
                            continue;
                        }

                        if (card.data != null && card.data.live_info != null) {
                            LiveModel live = card.data.live_info;
                            if (!TextUtils.isEmpty(live.stream_addr)
                                    && live.optimal == 0) {
                                urls.add(live.stream_addr);
                            }
                        }
                    }
                }

                // The array is sized to the list, so toArray fills it instead of allocating a new
                // one.
                String[] opps = new String[urls.size()];
                FastServerSelector.getInstance().preloadLiveStream(urls.toArray(opps));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reload() {
        if (!CollectionUtils.isEmpty(this.cards)) {
            ArrayList<HomeRecCard> arr = new ArrayList();
            // Visible adapter positions. Items that are null or have no cover are left out of the
            // log.
            int first = this.layoutManager.findFirstVisibleItemPosition();
            int last = this.layoutManager.findLastVisibleItemPosition();

            if (first < 0) {
                return;
            }
            for (; first <= last; first++) {
                HomeRecCard model = this.adapter.getItem(first);
                if (model != null && model.cover != null) {
                    arr.add(model);
                }
            }

            // Default of 10,000,000 ms when no scroll has just settled. Otherwise it is the time
            // since the scroll began, for example begin at 1,000 and reload at 4,500 gives 3,500.
            long silenceTime = 10000000;
            if (exposureTrackPending) {
                long now = System.currentTimeMillis();
                silenceTime = now - this.browseStartTime;
            }

            if (arr.size() != 0) {
                // Both this and trackDislike read the area zip, defaulting to "0".
                String city_code = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "0");
                HallTrackLog.sendExposureLog(arr, silenceTime, this.tabKey, city_code);
            }

            // Cleared even when nothing was logged, so the next reload without a scroll uses the
            // default time again.
            exposureTrackPending = false;
        }
    }

    /**
     * National mode covers the hot, recommend and all-country labels. Load-more and the area
     * header use this check.
     */
    private boolean isNationalTab() {
        return ResourceUtils.getString(R.string.hall_hot).equals(selectedCity)
                || ResourceUtils.getString(R.string.hall_rec).equals(selectedCity)
                || ResourceUtils.getString(R.string.allcountry).equals(selectedCity);
    }

    public void onEventMainThread(CityInfo event) {
        if (event == null || adapter == null) {
            return;
        }

        // The city is stored before the header check, so load-more and long press see the new city
        // even without a header.
        selectedCity = event.getCity();

        if (areaHeader == null) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        boolean isNational = isNationalTab();

        String cityTitle = "";
        // Gender code 1 and 2 pick one of two labels. Any other value uses a neutral filter label.
        // In national mode the title is fixed, while for a named city the text is the city plus
        // the gender label and the title is the city plus a chart name for that gender.
        int genderCode = PreferenceManager.getInstance()
                .getInt("CHOICE_SEX_ZIP", 0);
        if (isNational) {
            if (genderCode == 1) {
                cityTitle = "女";
            } else if (genderCode == 2) {
                cityTitle = "男";
            } else {
                cityTitle = "筛选";
            }

            sb.append("推荐");
        } else {
            cityTitle = selectedCity == null ? "" : selectedCity;
            sb.append(cityTitle);
            if (genderCode == 1) {
                cityTitle += "，女";
                sb.append("女神榜");
            } else if (genderCode == 2) {
                cityTitle += "，男";
                sb.append("男神榜");
            } else {
                sb.append("热门榜");
            }
        }

        areaHeader.setText(cityTitle);
        areaHeader.setTitleText(sb.toString());
    }


    /**
     * 切换显示热门就执行
     */
    public void onEventMainThread(ChatEvent e) {
        // 从切换为热门
        if (presenter != null && e.type.equals("CHOICE_HALL_AREA_CHANGE_FORHOT")) {
            // The last visible adapter position is converted to a card index before the presenter
            // loads with code 2. The list then jumps to the top, and pending load-more and pull
            // flags are cleared.
            int last = layoutManager.findLastVisibleItemPosition() - adapter.getHeaderCount();
            presenter.loadCards(2, last);
            recyclerView.scrollToPosition(0);
            loadingMore = false;
            pullRefreshing = false;
        }
    }

    @Override
    public void backToTop() {
        this.scrollToTopAndExpand();
        // Reports a refresh of type "3" for this tab.
        HallTrackLog.sendRefreshLog(tabKey, "3");
    }

    private void scrollToTopAndExpand() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
            // appBarLayout is used without a null check. It is set in init before any caller can
            // reach this method.
            appBarLayout.setExpanded(true);
        }
    }

    public void onEventMainThread(PageIndex event) {
        if (event != null) {
            // Null events are ignored, so the last page index is kept.
            homeChangeType = event.page;
        }
    }

    @Override
    public void appendCards(ArrayList<HomeRecCard> cards, boolean loadMore) {
        // The presenter passes loadMore to choose between extending and replacing the list.
        if (loadMore) {
            this.appendCards(cards);
        } else {
            this.replaceCards(cards);
        }
    }

    private void replaceCards(ArrayList<HomeRecCard> cards) {
        // Cleared first, so an empty result leaves an empty grid with the empty view shown.
        this.cards.clear();

        if (CollectionUtils.isEmpty(cards)) {
            // 空列表不显示loadmore
            loadMoreView.hideAll();
            adapter.notifyDataSetChanged();
            showEmptyView();
        } else {
            hideEmptyView();

            this.cards.addAll(cards);
            updateLoadMoreState();

            adapter.notifyDataSetChanged();
            // Fresh data restarts the refresh cycle and schedules a page-view report with code 1.
            presenter.startRefreshCycle();
            hallScrollTracker.schedulePV(1);

            // The tip appears only for a pull-triggered result while the all-country area is
            // selected.
            if (pullRefreshing
                    && ResourceUtils.getString(R.string.allcountry).equalsIgnoreCase(selectedCity)) {
                showRecommendTip();
                pullRefreshing = false;
            }

            insertDislikeTip(cards);

            preloadStreams(cards);

            updateAnimatedCard();
        }
    }

    /**
     * Prefers the fourth card (index 3) if its cover style is 1 to 5. Otherwise it takes the first
     * such card from index 4 on. With three or fewer cards nothing is shown. For example, styles
     * 7, 0, 2 at indices 3, 4, 5 put the tip on index 5.
     */
    private void insertDislikeTip(ArrayList<HomeRecCard> cards) {
        if (dislikeTipShown) {
            return;
        }

        if (cards.size() <= 3) {
            return;
        }

        if (cards.get(3) == null || cards.get(3).cover == null
                || cards.get(3).cover.style < 1 || cards.get(3).cover.style > 5) {
            for (int i = 4, size = cards.size(); i < size; i++) {
                HomeRecCard card = cards.get(i);
                if (card != null && card.cover != null && card.cover.style >= 1 && card.cover.style <= 5) {
                    showDislikeTip(i);
                    break;
                }
            }
        } else {
            showDislikeTip(3);
        }
    }

    public void showDislikeTip(final int index) {
        // Set before the view is found, so a tip that cannot be attached is not tried again in
        // this session.
        dislikeTipShown = true;
        if (disLikeTipLayer == null) {
            disLikeTipLayer = new DisLikeTipLayerView(getContext());
        }

        // Posted, so the lookup runs after the preceding notifyDataSetChanged has laid out the
        // rows.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                View item = layoutManager.findViewByPosition(index + adapter.getHeaderCount());
                if (item != null && item instanceof ViewGroup) {
                    // The overlay is sized to the item's content box, its measured size minus
                    // padding.
                    int w = item.getMeasuredWidth() - item.getPaddingLeft() - item.getPaddingRight();
                    int h = item.getMeasuredHeight() - item.getPaddingTop() - item.getPaddingBottom();
                    removeFloatingViews();
                    ((ViewGroup) item).addView(disLikeTipLayer, new RelativeLayout.LayoutParams(w, h));

                    // The daily record is written only when the tip was actually attached.
                    saveDislikeTipToday();
                }
            }
        });
    }

    /**
     * Clears loadingMore first. An empty page while the presenter still has more triggers another
     * load-more straight away, and loadingMore is set again to block duplicate requests.
     */
    private void appendCards(ArrayList<HomeRecCard> cards) {
        loadingMore = false;

        if (!CollectionUtils.isEmpty(cards)) {
            this.cards.addAll(cards);
            // Runs after addAll, so the old end is the new card count minus the added cards.
            adapter.notifyItemRangeInserted(adapter.getHeaderCount() + this.cards.size() - cards.size(), cards.size());
            updateAnimatedCard();
            preloadStreams(cards);
        } else {
            if (presenter.hasMore()) {
                loadingMore = true;
                presenter.loadCards(4, layoutManager
                        .findLastVisibleItemPosition() - 1);
            }
        }

        updateLoadMoreState();
    }

    /**
     * The footer is used only in the all-country area. There it shows loading while the presenter
     * has more, and finished otherwise.
     */
    private void updateLoadMoreState() {
        if (!ResourceUtils.getString(R.string.allcountry).equalsIgnoreCase(selectedCity)) {
            loadMoreView.hideAll();
        } else {
            if (presenter.hasMore()) {
                loadMoreView.showLoading();
            } else {
                loadMoreView.showFinish();
            }
        }
    }

    private void showRecommendTip() {
        String originStr =
                ResourceUtils.formatString(R.string.recommend_tip, random.nextInt(11) + 10);
        recTipView.setText(originStr);

        if (tipAnimator.isRunning()) {
            // end() jumps a running sequence to its end, which hides the tip, before the new run
            // starts.
            tipAnimator.end();
        }
        tipAnimator.start();
    }

    @Override
    public void showCardsPage(ArrayList<HomeRecCard> totalData, int fromPosition, int toPosition) {
        // The whole list is replaced with totalData. fromPosition and toPosition are not used.
        // Data arriving during a scroll is dropped.
        if (isIdleAtTop()) {
            this.cards.clear();
            this.cards.addAll(totalData);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMessage(String imageUrl, String link) {
        redPocketButton.setVisibility(VISIBLE);
        redPocketButton.setData(imageUrl, link);
    }

    @Override
    public void showEmpty() {
        if (layoutManager == null || presenter == null) {
            return;
        }

        // Reloads only when the header or the first row is at the top. Otherwise an empty result
        // is ignored so the user's position is kept.
        int first = layoutManager.findFirstVisibleItemPosition();
        int n = adapter.getHeaderCount();
        if (first <= n) {
            removeFloatingViews();
            int last = layoutManager.findLastVisibleItemPosition() - n;
            // Code 1 is used for this empty-result reload, with the last visible card index.
            presenter.loadCards(1, last);
            recyclerView.scrollToPosition(0);
            pullRefreshing = false;
        }
    }

    /**
     * At most one card animates at a time. The previous card's flag is cleared and its row
     * rebound. Then the visible rows are scanned for the first style 4 card whose redirect_type is
     * not "public_live", and that card is flagged and rebound. If nothing is laid out, which means
     * count below 1 or first below 0, it returns early.
     */
    private void updateAnimatedCard() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int count = layoutManager.getItemCount();
        if (count < 1 || first < 0) {
            return;
        }

        int last = layoutManager.findLastVisibleItemPosition();

        HomeRecCard model;
        if (animatingCard != null) {
            animatingCard.needAnim = false;
        }
        if (animatingPosition != -1 && animatingPosition < count) {
            adapter.notifyItemChanged(animatingPosition);
            animatingPosition = -1;
            animatingCard = null;
        }
        for (; first <= last; first++) {
            model = adapter.getItem(first);
            if (model != null && model.cover != null && model.data != null) {
                if (model.cover.style == 4
                        && !TextUtils.equals("public_live", model.data.redirect_type)) {
                    animatingPosition = first;
                    model.needAnim = true;
                    animatingCard = model;
                    break;
                }
            }
        }
        if (animatingPosition != -1 && animatingPosition < count) {
            adapter.notifyItemChanged(animatingPosition);
        }
    }

    /**
     * Refused during a pull or outside the all-country area. Returning true consumes the long
     * press.
     */
    @Override
    public boolean onItemLongClick(ViewGroup view, int position) {
        if (pullRefreshing
                || !ResourceUtils.getString(R.string.allcountry).equalsIgnoreCase(selectedCity)) {
            return false;
        }

        removeFloatingViews();

        if (null != view) {
            // Adapter position to card index. A header position gives a negative value and is
            // ignored.
            int realPosition = position - adapter.getHeaderCount();
            if (realPosition >= 0) {
                disLikeLayer.bindCard(realPosition, cards.get(realPosition));
                // The layer is sized once, from the first item it is attached to. Later
                // attachments reuse that size.
                if (disLikeLayer.getLayoutParams() == null) {
                    int w = view.getMeasuredWidth() - view.getPaddingLeft() - view.getPaddingRight();
                    int h = view.getMeasuredHeight() - view.getPaddingTop() - view.getPaddingBottom();
                    disLikeLayer.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
                }
                view.addView(disLikeLayer);

                LegacyTrackers.sendRecCardPressLog(tabKey, String.valueOf(position));
                return true;
            }
        }

        return false;
    }

    @Override
    public void onCardNeedChange(int position, HomeRecCard cardData) {
        HomeRecCard c = presenter.getCard(position);
        if (null != c) {
            cards.remove(position);
            cards.add(position, c);
            adapter.notifyItemChanged(position + adapter.getHeaderCount());

            // 提示 删除成功
            ToastUtils.show(getContext().getString(R.string.dislike_delete_tip));

            if (c.data != null && c.data.live_info != null) {
                LiveModel liveModel = c.data.live_info;
                LegacyTrackers.sendRecCardDislikePv(this.tabKey, liveModel
                                .id, liveModel.creator == null ? "0" : String.valueOf(liveModel.creator.id),
                        String.valueOf(position + 1), c.data.token);
            }
        }
    }

    @Override
    public void onCardDisliked(String dislikeReason, int pos, HomeRecCard cardData) {
        trackDislike(dislikeReason, pos, cardData);
    }

    private void removeFloatingViews() {
        // A View can have only one parent, so both overlays are detached here before either is
        // added to another item.
        if (disLikeLayer.getParent() != null) {
            ((ViewGroup) disLikeLayer.getParent()).removeView(disLikeLayer);
        }

        if (null != disLikeTipLayer && disLikeTipLayer.getParent() != null) {
            ((ViewGroup) disLikeTipLayer.getParent()).removeView(disLikeTipLayer);
        }
    }

    /**
     * Fields depend on the cover style. Styles 1 and 2 report live info and the first element's
     * text. Style 5 reports the first ticker link. Any other style reports the channel tab key.
     * rec_text is "0" unless it is filled in, and pos is one-based.
     */
    private void trackDislike(String dislikeReason, int pos, HomeRecCard cardData) {
        TrackRecCardDislike track = new TrackRecCardDislike();
        track.tab_key = tabKey;
        track.city = PreferenceManager.getInstance()
                .getString("CHOICE_AREA_ZIP", "0");
        track.gender = PreferenceManager.getInstance()
                .getInt("CHOICE_SEX_ZIP", 0) + "";
        track.dislike = dislikeReason;

        int style = cardData.cover.style;
        track.obj_type = String.valueOf(style);
        String rec_text = "0";
        if (style == 1 || style == 2) {
            if (cardData.data.live_info != null) {
                track.obj_id = cardData.data.live_info.id;
                track.online_user = String.valueOf(cardData.data.live_info.online_users);
                if (cardData.data.live_info.creator != null) {
                    track.obj_uid = String.valueOf(cardData.data.live_info.creator.id);
                }
            }
            if (cardData.cover.elements != null && cardData.cover.elements.size() > 0
                    && !TextUtils.isEmpty(cardData.cover.elements.get(0).text)) {
                rec_text = cardData.cover.elements.get(0).text;
            }
        } else if (style == 5) {
            if (!CollectionUtils.isEmpty(cardData.data.ticker)) {
                track.obj_id = cardData.data.ticker.get(0).link;
            }
        } else {
            if (cardData.data.channel != null) {
                track.obj_key = cardData.data.channel.tab_key;
            }
        }
        track.pos = String.valueOf(pos + 1);
        track.token = cardData.data.token;
        track.rec_text = rec_text;
        Trackers.getTracker().track(track);
    }

    /**
     * Card items get 3 dp on the left and right and 6 dp below. For example, at density 2 that is
     * 6 px on each side and 12 px below. Header and footer rows get no offsets.
     */
    private class HomeRecDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        HomeRecDecoration(Context context) {
            spacing = DensityUtils.dp2px(context, 3);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (adapter == null) {
                return;
            }

            // A negative position is returned for a view with no adapter position, for example
            // while it is being removed. No offset is applied then.
            int position = parent.getChildAdapterPosition(view);
            if (position < 0 || position > adapter.getItemCount()) {
                return;
            }

            if (!adapter.isHeaderOrFooter(position)) {
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.bottom = spacing * 2;
            }
        }
    }

}
