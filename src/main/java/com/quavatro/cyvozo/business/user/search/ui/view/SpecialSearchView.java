/*
 * Shows a pull-to-refresh list of live items for a search type read from the view's bundle, with
 * SearchLivePresenter loading data and answering through the SearchResultView callbacks. init must
 * run first: it hands the search parameters to the presenter, wires the list, refresh handler and
 * optional banner, starts the presenter's timer and registers on EventBus. Scroll-idle events
 * request the visible range and, for some types, report exposure, while show and hide restart and
 * stop the timer. List updates and refresh work go through one static Handler tokened by the
 * instance.
 */
package com.quavatro.cyvozo.business.user.search.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.ui.refresh.RefreshPositionChecker;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.main.presenter.ElementPVPresenter;
import com.quavatro.cyvozo.business.main.ui.adapter.HallHotRecyclerViewAdapter;
import com.quavatro.cyvozo.business.main.ui.view.BannerView;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.entity.live.TickerModel;
import com.quavatro.cyvozo.business.tab.placeholder.PlaceholderTab;
import com.quavatro.cyvozo.business.user.search.presenter.SearchLivePresenter;
import com.quavatro.cyvozo.business.user.search.ui.listener.SearchResultView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.LoadMoreCallback;
import com.quavatro.cyvozo.mechanism.event.TypeToggleEvent;
import com.quavatro.meelivevideo.utilities.FastServerSelector;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SpecialSearchView extends CyvoZoBaseView implements View.OnClickListener, BaseRecyclerAdapter.SizeChangedListener, BannerView.OnBannerDataChangeListener, SearchResultView, LoadMoreCallback {

    private RecyclerView recyclerView;
    private InkePullToRefresh refreshLayout;

    private InkeLoadingView loadingView;
    private HallHotRecyclerViewAdapter adapter;
    private ArrayList<HallItemModel> liveList;
    private BannerView banner;

    /**
     * Defaults to 1 when the bundle lacks "search_type"; also decides which types report exposure
     * in reportVisibleItems.
     */
    private int searchType = 1;// 1: location, 2: more, 3: tab, 4: label, other: search result
    private String keyword;
    private boolean hideTitle;
    /**
     * Set once a list has arrived: until then a refresh (the status views' retry) loads the list.
     */
    private boolean refreshed;

    private View emptyView;

    /**
     * Built with this view as its SearchResultView, so its results arrive through
     * setAdapterDataList, showEmpty, onLoadFinished and the other callbacks below.
     */
    private SearchLivePresenter presenter = new SearchLivePresenter(this);

    /**
     * Last state passed to onScrollStateChanged; isScrollIdle reports whether it is
     * SCROLL_STATE_IDLE.
     */
    private int scrollState = 0;
    /**
     * Set in init from the search type; passed to the adapter and used to filter TypeToggleEvent.
     */
    private String fromTag = "";

    /**
     * True only after an idle state, so the first drag after rest records lastScrollPosition and
     * scrollStartTime, and drags during settling do not overwrite them.
     */
    private boolean canRecordScroll = true;
    private int lastScrollPosition;
    private long scrollStartTime;
    /**
     * -1 means no refresh requested yet; requestRefresh runs at most once per 1000 ms.
     */
    private long lastLoadTime = -1;

    /**
     * Static, so every instance shares it. Posts carry the instance as token, so
     * onDetachedFromWindow drops only the pending posts of this one.
     */
    public static final Handler mainHandler = new Handler();

    public SpecialSearchView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.special_search_layout);
        Bundle bundle = getViewParam().extras;

        this.searchType = bundle.getInt("search_type", 1);

        ArrayList<String> topList = bundle.getStringArrayList("top_live");
        this.keyword = bundle.getString("search_keyword", "");

        //页面标题文字
        String title = bundle.getString("title_name", "");

        String eventSender;
        bundle.getBoolean("is_self", false);
        // Normalizes a location keyword that merely contains the localized default-location text
        // to exactly that text.
        if (searchType == 1 && keyword.contains((AppContextUtils.getResources().getString(R.string.default_user_tab_location)))) {
            keyword = AppContextUtils.getResources().getString(R.string.default_user_tab_location);
        }
        // Picks the adapter's event sender and fromTag; for example type 2 with keyword "abc"
        // gives "cc_more_abc" for both, while types 3 and 4 use the keyword itself as fromTag.
        if (searchType == 1) {
            eventSender = "loc";
            fromTag = eventSender;
        } else if (searchType == 2) {
            eventSender = "cc_more_" + keyword;
            fromTag = eventSender;
        } else if (searchType == 3) {
            eventSender = "tab";
            fromTag = keyword;
        } else if (searchType == 4) {
            eventSender = "label";
            fromTag = keyword;
        } else {
            eventSender = "srh_result";
            fromTag = eventSender;
        }

        View titleLayout = findViewById(R.id.title_layout);

        hideTitle = bundle.getBoolean("hide_title", false);

        // Parameters are set before any load, since refresh, onLoadMore and requestRefresh call
        // loadData without them.
        presenter.setSearchParams(searchType, keyword, topList);

        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(title);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);

        loadingView = (InkeLoadingView) findViewById(R.id.inke_hot_loading);

        emptyView = findViewById(R.id.list_emptyview);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Remembers where a gesture starts, so reportVisibleItems can skip scrolls that
                // end on the same last item.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && canRecordScroll) {

                    lastScrollPosition = layoutManager.findLastVisibleItemPosition();
                    scrollStartTime = System.currentTimeMillis();
                } else if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();

                    // NO_POSITION means no item is visible, so there is nothing to load or report.
                    if (RecyclerView.NO_POSITION == first || RecyclerView.NO_POSITION == last) {
                        return;
                    }

                    presenter.loadPositionRange(first, last);

                    // Reporting failures are printed so they cannot stop the scroll state
                    // bookkeeping below.
                    try {
                        reportVisibleItems(last);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }
                // Runs after the branches so the dragging check above saw the flag from the
                // previous state.
                canRecordScroll = RecyclerView.SCROLL_STATE_IDLE == newState;
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        refreshLayout = (InkePullToRefresh) findViewById(R.id.pull_refresh);
        // A pull gesture only calls requestRefresh, so its 1000 ms throttle also limits pull
        // refreshes.
        refreshLayout.setPtrHandler(new RefreshPositionChecker(getContext(), refreshLayout) {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestRefresh();
            }
        });

        liveList = new ArrayList<HallItemModel>();
        // The cast requires the view's context to be an Activity.
        adapter = new HallHotRecyclerViewAdapter((Activity) getContext(), eventSender, fromTag, searchType, keyword);
        adapter.setOnListSizeChangedListener(this);
        recyclerView.setAdapter(adapter);

        // The banner is only built here; it enters the list as a header once onBannerDataChanged
        // receives tickers.
        if (hideTitle) {
            titleLayout.setVisibility(View.GONE);
            banner = new BannerView(getContext(), keyword);
            // While the gallery disallows intercepting touches, a TypeToggleEvent with enable
            // false turns off pull refresh for views whose fromTag matches, and it is turned back
            // on when the gallery allows intercepting again.
            banner.setOnRequestDisallowInterceptTouchEventListener((dmGallery, disallow) -> EventBus.getDefault().post(new TypeToggleEvent(fromTag, !disallow)));
            banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            banner.setOnBannerDataChangeListener(this);
        }

        // Started here and restarted by onShow; onHide stops it.
        presenter.startRefreshTimer();

        // The guard keeps a second init from registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onBannerDataChanged(List < TickerModel > tickers , BannerView banner){
        if (CollectionUtils.isEmpty(tickers)) {
            adapter.removeHeaderView();
        } else if(adapter.getHeaderView() == null) {
            adapter.setHeaderView(banner);
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Throttles to one run per 1000 ms: with lastLoadTime 5000 a call at 5600 is ignored and one
     * at 6000 proceeds; Math.abs also lets a clock that moved backwards by 1000 ms or more
     * through.
     */
    private void requestRefresh() {
        if (-1 == lastLoadTime || Math.abs(System.currentTimeMillis() - lastLoadTime) >= 1000) {
            lastLoadTime = System.currentTimeMillis();
            // Tokened by this so onDetachedFromWindow can drop it; posts the banner fetch and
            // loadData(3) for the next handler turn.
            mainHandler.postAtTime(() -> {
                getBanner();
                presenter.loadData(3);
            }, this, SystemClock.uptimeMillis());
            // Replaces any pending stop, so the refresh indicator completes 10 seconds after the
            // latest accepted request.
            mainHandler.removeCallbacks(refreshRunnable);
            mainHandler.postAtTime(refreshRunnable, this, SystemClock.uptimeMillis() + 10000);
        }
    }

    /**
     * Held in a field so removeCallbacks can find the same Runnable that was posted.
     */
    private Runnable refreshRunnable = () -> stopRefresh();

    /**
     * The host shows the page (OnePageSwipebackActivity.showView): its list is loaded then.
     */
    @Override
    public void onViewShow() {
        refresh();
        super.onViewShow();
    }

    @Override
    public void refresh() {
        // The two checks are independent: with hideTitle set and no list yet, both branches run
        // and loadData(0) is called twice.
        if (hideTitle) {
            getBanner();
            presenter.loadData(0);
            super.refresh();
        }
        if (!refreshed) {
            presenter.loadData(0);
            super.refresh();
        }
    }

    @Override
    public void onLoadMore() {
        // Uses the same loadData argument as refresh and also reloads the banner when one exists.
        presenter.loadData(0);
        if (banner != null) {
            banner.getBanner();
        }
    }

    /**
     * Public and static, so it is shared by every instance: when it is false, the next onShow of
     * any instance resets it to true and skips its visible-item refresh and timer restart.
     */
    public static boolean skipNextExposure = true;

    @Override
    public void onShow() {
        super.onShow();
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();

            // Refreshes only when items are visible; an empty or unlaid list leaves the timer
            // stopped from onHide.
            if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION) {
                if (!skipNextExposure) {
                    skipNextExposure = true;
                } else {
                    presenter.refreshVisibleItems(first, last);
                    presenter.startRefreshTimer();
                }
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // The refresh time is marked before the timer stops.
        presenter.markRefreshTime();
        presenter.stopRefreshTimer();
    }

    private void reportVisibleItems(int last) {
        // Types other than 2, 3 and 4 report nothing.
        if (searchType != 2 && searchType != 3 && searchType != 4) {
            return;
        }

        // lastScrollPosition is the last visible item when the drag began, so a scroll that
        // settles on the same last item reports nothing.
        if (this.lastScrollPosition == last) {
            return;
        }
        ArrayList<HallItemModel> _list = new ArrayList<HallItemModel>();

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last1 = layoutManager.findLastVisibleItemPosition();

        // Positions come from the layout manager again rather than from the argument, and items
        // with no model are skipped.
        for (int i = first; i <= last1; i++) {

            HallItemModel item = adapter.getItemModel(i);
            if (item == null) {
                continue;
            }
            // Stores the adapter position on the shared model object itself, which the adapter
            // also holds.
            item.position = i;

            _list.add(item);
        }

        //上报
        long scrollEndTime = System.currentTimeMillis();
        // Time from the recorded drag start to this idle state, in milliseconds.
        long stayTime = scrollEndTime - scrollStartTime;

        // Only type 3 sends the collected list; types 2 and 4 build it without sending it.
        if (searchType == 3) {
            ElementPVPresenter.trackHallShow(_list, stayTime, scrollEndTime, this.keyword, "");
        }
    }

    @Override
    public void onSizeChanged(int realItemCount) {
        // A count of zero or below shows the empty view; otherwise stream addresses are preloaded
        // before the empty view is hidden.
        if (realItemCount <= 0) {
            showEmpty();
        } else {
            try {
                ArrayList<HallItemModel> list = (ArrayList<HallItemModel>) adapter.getItems();
                List<String> streamAddrList = new ArrayList<>();
                if (list != null) {
                    for (HallItemModel it : list) {
                        // Only items of type 0 whose stream address is set and whose optimal flag
                        // is 0 are preloaded.
                        if (it.type == 0 && !TextUtils.isEmpty(it.live.stream_addr) && (it.live.optimal==0))
                        {
                            streamAddrList.add(it.live.stream_addr);
                        }
                    }
                }

                String[] streamList = new String[streamAddrList.size()];
                FastServerSelector.getInstance().preloadLiveStream(streamAddrList.toArray(streamList));
            } catch (ClassCastException e) {
                ThrowableExtension.printStackTrace(e);
            }
            hideEmpty();
        }
    }

    @Override
    public void setAdapterDataList(ArrayList<HallItemModel> list) {
        // Posted with this as the token, so the update runs on the handler's thread and is dropped
        // if the view detaches first; the caller's list is read only when the post runs.
        mainHandler.postAtTime(() -> {
            if (loadingView != null) {
                loadingView.hide();
            }
            liveList.clear();
            liveList.addAll(list);
            // From here on refresh stops reloading unless hideTitle is set.
            refreshed = true;
            adapter.setItems(liveList);
            adapter.notifyDataSetChanged();
        }, this, SystemClock.uptimeMillis());

    }

    @Override
    public boolean isScrollIdle() {
        return scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    public void stopRefresh() {
        refreshLayout.refreshComplete();
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    @Override
    public void showEmpty() {
        // Uses the adapter's count, so showError and a zero-size callback show the empty view only
        // when the adapter has no items.
        if (recyclerView.getAdapter().getItemCount() <= 0) {
            emptyView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideEmpty() {
        emptyView.setVisibility(GONE);
    }

    @Override
    public void showError() {
        showEmpty();
    }

    @Override
    public void onLoadFinished() {
        hideLoading();
    }

    @Override
    public boolean isViewEnabled() {
        // True only while the view is attached to a window.
        return getWindowToken() != null;
    }

    // Click handling is routed through the visitor aspect, which runs handleBackClick via the closure.
    @Override
    public void onClick(View v) {
        // clickJoinPoint is set by the static block before any instance exists.
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The state order this, v, joinPoint must match the casts in
        // SpecialSearchViewClickClosure.run.
        aspect.aroundOnClick(new SpecialSearchViewClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    private static JoinPoint.StaticPart clickJoinPoint;
    static {
        initJoinPoints();
    }
    private static void initJoinPoints(){
        Factory factory = new Factory("SpecialSearchView.java", SpecialSearchView.class);
        clickJoinPoint = factory.makeSJP("method-execution",factory.makeMethodSig("1","onClick","com.quavatro.cyvozo.business.user.search.ui.view.SpecialSearchView","android.view.View","v","","void"),397);
    }
    /**
     * Called only through SpecialSearchViewClickClosure. Only the back button finishes the
     * activity, and the context must be an CyvoZoBaseActivity.
     */
    static final void handleBackClick(SpecialSearchView specialSearchView,View v, JoinPoint joinPoint){
        switch (v.getId()) {
            case R.id.back:
                ((CyvoZoBaseActivity) specialSearchView.getContext()).finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the host activity and consumes the event; other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((CyvoZoBaseActivity) getContext()).finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (liveList != null) {
            // The list is cleared when the view detaches, and the adapter was given this same
            // list.
            this.liveList.clear();
        }
        if (banner != null) {
            banner.onDestroy();
        }
        // Balances the registration in init.
        EventBus.getDefault().unregister(this);
        // Clears this view's pending posts on the shared handler, including the delayed stopRefresh.
        mainHandler.removeCallbacksAndMessages(this);
    }

    public void getBanner() {
        if (banner != null) {
            banner.getBanner();
        }
    }

    public void onEventMainThread(TypeToggleEvent event) {
        // Applies when either tag is null or they match ignoring case; with fromTag "loc", type
        // "LOC" applies and "tab" is ignored.
        if (!(fromTag == null || event.type == null || fromTag.equalsIgnoreCase(event.type))) {
            return;
        }
        if (refreshLayout != null)
            refreshLayout.setPullRefreshEnable(event.enable);
    }

    public void onEventMainThread(PlaceholderTab event) {
        if (event == null) {
            return;
        }
        if (recyclerView == null) {
            return;
        }
        if (refreshLayout == null) {
            return;
        }
        // Re-enables pull refresh, scrolls to the top and starts an auto refresh 150 ms later,
        // after requestRefresh below has already run.
        refreshLayout.setPullRefreshEnable(true);
        recyclerView.scrollToPosition(0);
        postDelayed(() -> {
            if (refreshLayout != null) refreshLayout.autoRefresh(true);
        }, 150);
        // If the auto refresh reaches onRefreshBegin within 1000 ms, the throttle in
        // requestRefresh drops the repeat.
        requestRefresh();
    }
}
