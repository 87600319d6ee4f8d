/*
 * Shows city recommendation cards in a two-column grid with pull-to-refresh, acting as the
 * CityViewCallback of a HomeHallCityPresenter that loads the data. init reads the tab key, title
 * and in-activity flag from the view's extras, saves the city to preferences, wires the list and
 * starts the presenter's auto refresh; onResume and onPause start and stop it again. Scroll-idle,
 * pull, refresh and city-change events ask the presenter for cards. The presenter answers through
 * setDataList, updateCardRange, showLoading and onRefreshFinished. EventBus events received while
 * attached toggle pull-to-refresh, record the home page index and switch the city. After new data,
 * a scroll stop or a resume, one channel card is marked to animate.
 */
package com.quavatro.cyvozo.business.main.city.view;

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
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.city.presenter.HomeHallCityPresenter;
import com.quavatro.cyvozo.business.main.city.adapter.HomeHallCityAdapter;
import com.quavatro.cyvozo.business.main.city.event.HallCityChangeAreaEvent;
import com.quavatro.cyvozo.business.main.city.view.callback.CityViewCallback;
import com.quavatro.cyvozo.business.main.presenter.ElementPVPresenter;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.ui.TabTopRefreshChecker;
import com.quavatro.cyvozo.business.main.ui.listener.ReloadView;
import com.quavatro.cyvozo.business.main.ui.fragment.HomeHallFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.event.PageIndex;
import com.quavatro.cyvozo.mechanism.event.TypeToggleEvent;
import com.quavatro.cyvozo.mechanism.log.HallTrackLog;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.meelivevideo.utilities.FastServerSelector;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class HomeHallCityView extends BaseTabView implements BaseRecyclerAdapter.SizeChangedListener,CityViewCallback,ReloadView {
    private InkePullToRefresh pullRefresh;
    private FlingSpeedRecycleView recyclerView;
    private SafeGridLayoutManager layoutManager;
    private HomeHallCityAdapter adapter;
    private ArrayList<HomeRecCard> cardList;
    private GlobalTitleBar titleBar;
    private TextView emptyView;
    private InkeLoadingView loadingView;
    private View bottomBgView;
    private HomeHallCityPresenter cityDataManager;
    private String tabKey;
    private String tabTitle;

    /**
     * Start of the current viewing period, also reset on every resume. reload subtracts it from
     * the current time to report how long the cards were on screen.
     */
    private long lastScrollTime = 0L;
    private ElementPVPresenter eventHelper = new ElementPVPresenter(this);
    /**
     * Time of the last pull refresh that started a request; -1 means none yet.
     */
    private long lastRefreshTime = -1L;
    private boolean scrollIdle = true;
    /**
     * Stays true until replaceCards applies a non-empty list. This lets the first data be shown
     * even while the tab is off-screen or scrolling.
     */
    private boolean canPreload = true;
    private boolean isVisibleToUser;
    private boolean inActivity = false;
    private boolean hasLoaded;
    private Context context;

    /**
     * Page index from the last PageIndex event; onResume runs its refresh steps only when it is 1.
     */
    private int channelState;
    /**
     * The card currently flagged needAnim and its adapter position, or null and -1 when there is
     * none.
     */
    private HomeRecCard animatingCard;
    private int animatingPosition = -1;

    private static boolean sInitialized = false;
    /**
     * When false, the next onResume of any instance sets it back to true and skips the visibility,
     * animation and auto-refresh steps for that call.
     */
    public static boolean resumeSkipped = true;

    public HomeHallCityView(Context context) {
        super(context);
        this.context = context;
    }


    public HomeHallCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.main_hall_citytab);
        setBackgroundColor(getResources().getColor(R.color.inke_color_12));

        Bundle bundle = this.getViewParam().extras;
        if(bundle != null) {
            tabKey = bundle.getString("TAB_KEY");
            tabTitle = bundle.getString("TAB_TITLE");
            inActivity = bundle.getBoolean("TAB_IN_ACTIVITY");
        }
        cityDataManager = new HomeHallCityPresenter(this);

        // This runs regardless of the bundle check, so a missing bundle passes a null name and
        // code.
        saveCity(tabTitle,tabKey);
        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
        recyclerView.setFlingSpeedY(0.7D);
        recyclerView.setHasFixedSize(true);

        layoutManager = new SafeGridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int position) {
                return HomeHallCityView.this.getSpanForPosition(position);
            }
        });

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        if (inActivity) {
            titleBar.setVisibility(VISIBLE);
            titleBar.setTitle(tabTitle);
            titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
                @Override
                public void onBackClick() {
                    ((CyvoZoBaseActivity)HomeHallCityView.this.getContext()).finish();
                }
            });

        }

        bottomBgView = findViewById(R.id.main_fragment_bottom_bg_view);
        if (inActivity) {
            bottomBgView.setVisibility(GONE);
        } else {
            bottomBgView.setVisibility(VISIBLE);
        }

        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HomeCityDecoration(getContext()));
        // Change animations are off so that the frequent notifyItemChanged calls from
        // refreshChannelAnimation rebind cards in place instead of cross-fading them.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The timestamp is taken only when a drag starts from idle, so later state changes
                // within one gesture do not reset it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (HomeHallCityView.this.scrollIdle) {
                        HomeHallCityView.this.lastScrollTime = System.currentTimeMillis();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    /** 处理滚动时频道动画刷新 **/
                    HomeHallCityView.this.refreshChannelAnimation();

                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // NO_POSITION is returned when nothing is laid out.
                    if (RecyclerView.NO_POSITION == firstPosition || RecyclerView.NO_POSITION == lastPosition) {
                        return;
                    }

                    // Both positions are shifted down by one before being sent, as in onResume and
                    // the refresh handlers. For example, visible positions 1 to 6 are requested as
                    // 0 to 5, and a first position of 0 becomes -1.
                    firstPosition--;
                    lastPosition--;
                    cityDataManager.requestCards(3, new int[]{firstPosition, lastPosition});
                    // A page view is reported each time scrolling settles with items laid out.
                    if (HomeHallCityView.this.eventHelper != null) {
                        HomeHallCityView.this.eventHelper.reportPV();
                    }
                }

                // This is updated after the checks above, so a DRAGGING state is compared against
                // the state before it.
                HomeHallCityView.this.scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        /** pull refresh */
        pullRefresh = (InkePullToRefresh) this.findViewById(R.id.pull_refresh);
        int height = this.getCanRefreshHeight();
        pullRefresh.setPtrHandler(new TabTopRefreshChecker(pullRefresh, height) {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull less than 1000 ms after the last started refresh only closes the
                // indicator. Example: after a refresh starts at t=5000, a pull at 5600 ends at
                // once, while one at 6100 starts a request and becomes the new reference. Math.abs
                // also counts a clock set back by under a second as too soon.
                if (-1L != HomeHallCityView.this.lastRefreshTime && Math.abs(System.currentTimeMillis() - HomeHallCityView.this.lastRefreshTime) < 1000L) {
                    HomeHallCityView.this.onRefreshFinished();
                } else {
                    HomeHallCityView.this.lastRefreshTime = System.currentTimeMillis();
                    int lastPosition = HomeHallCityView.this.layoutManager.findLastVisibleItemPosition()-1;
                    cityDataManager.requestPage(4, lastPosition, 0);
                }

            }
        });

        emptyView = (TextView) findViewById(R.id.list_emptyview);
        loadingView = (InkeLoadingView) findViewById(R.id.inke_hot_loading);
        cardList = new ArrayList<>();
        adapter = new HomeHallCityAdapter((Activity) getContext(), "tab_city",tabKey,tabTitle);
        adapter.setOnListSizeChangedListener(this);
        recyclerView.setAdapter(adapter);
        // Auto refresh starts as soon as the view is built, and the view counts as visible until
        // the first onPause.
        cityDataManager.startAutoRefresh();
        isVisibleToUser = true;
    }

    /**
     * The height given to TabTopRefreshChecker is 44dp when the view runs in its own activity with
     * the title bar, and 0 otherwise.
     */
    private int getCanRefreshHeight() {
        return inActivity ? DensityUtils.dpToPx(ResourceUtils.getAppContext(), 44.0F) : DensityUtils.dpToPx(ResourceUtils.getAppContext(), 0.0F);
    }

    /**
     * Types 6, 7 and 1000 fill both grid columns. Every other type takes one column, as does every
     * position before the adapter is set.
     */
    private int getSpanForPosition(int position) {
        int result = 1;
        if (this.adapter != null) {

            int type = this.adapter.getItemViewType(position);
            switch (type) {
                case 6:
                case 7:
                case 1000:
                    result = 2;
                    break;
            }
        }

        return result;
    }

    @Override
    public void refresh() {
        // A manual refresh is ignored while a pull refresh runs; otherwise the list jumps to the
        // top and the first page is requested.
        if (this.pullRefresh == null || !this.pullRefresh.isRefreshing()) {
            if (this.recyclerView != null) {
                this.recyclerView.scrollToPosition(0);
            }

            if(cityDataManager != null) {
                cityDataManager.requestPage(0, 0,0);
            }
            super.refresh();
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any refresh indicator left running is closed on attach. Registration is guarded because
        // greenrobot EventBus rejects registering the same subscriber twice.
        this.onRefreshFinished();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            // Unregistering on detach stops the onEventMainThread handlers while the view is off
            // the window.
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lastScrollTime = System.currentTimeMillis();

        int firstPosition;
        int lastPosition;
        if (this.recyclerView == null || this.layoutManager == null) {
            return;
        }

        // Uses the same one-position shift as the scroll handler.
        firstPosition = this.layoutManager.findFirstVisibleItemPosition() - 1;
        lastPosition = this.layoutManager.findLastVisibleItemPosition() - 1;
        if(eventHelper != null)
            eventHelper.scheduleDelayedPV();

        if (!resumeSkipped) {
            resumeSkipped = true;
        } else if(channelState == 1) {
            isVisibleToUser = true;
            this.refreshChannelAnimation();

            if (cityDataManager != null) {
                // onPageShown is skipped on the first resume pass, because hasLoaded is set only
                // after that pass.
                if (hasLoaded)
                    cityDataManager.onPageShown(firstPosition, lastPosition);

                cityDataManager.startAutoRefresh();
            }
            hasLoaded = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marking the view invisible turns refreshChannelAnimation into a no-op until the next
        // resume.
        isVisibleToUser = false;

        if(cityDataManager != null){
            cityDataManager.onPageHidden();
            cityDataManager.stopAutoRefresh();
        }

        if(eventHelper != null)
            eventHelper.onPause();
    }

    /**
     * Both the home ViewPager, read through the static HomeHallFragment.pageScrollState, and this
     * list must be idle. recyclerView must already be set by init.
     */
    private boolean isTabVisibleAndIdle() {
        return HomeHallFragment.pageScrollState == ViewPager.SCROLL_STATE_IDLE && this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    private void showEmptyView() {
        this.emptyView.setVisibility(VISIBLE);
    }

    private void hideEmptyView() {
        this.emptyView.setVisibility(GONE);
    }

    @Override
    public void onRefreshFinished() {
        if (pullRefresh != null) {
            this.pullRefresh.refreshComplete();
        }
    }

    public void onEventMainThread(TypeToggleEvent event) {
        // The toggle applies when either key is null or the two match ignoring case.
        if ((tabKey == null || event.type == null || tabKey.equalsIgnoreCase(event.type)) && pullRefresh != null) {
            pullRefresh.setPullRefreshEnable(event.enable);
        }
    }


    @Override
    public void onSizeChanged(int size) {
        if (size <= 0) {
            showEmptyView();
        } else {
            // Cards with cover style 1 or 2 carrying live info with a non-empty stream address and
            // optimal 0 have that address handed to FastServerSelector for preloading. Any
            // exception here is printed, and the empty view is still hidden.
            try {
                ArrayList<HomeRecCard> liveList = (ArrayList<HomeRecCard>) adapter.getItems();
                ArrayList<String> urls = new ArrayList<>();
                if (liveList != null) {

                    for (HomeRecCard recCard : liveList) {
                        if (recCard != null && recCard.cover != null) {
                            int style = recCard.cover.style;

                            // By operator precedence this reads: style is neither 1 nor 2, or
                            // there is no data, or there is no live info.
                            if (style != 1 && style != 2 || recCard.data == null || recCard.data.live_info == null) {
                                continue;
                            }

                            LiveModel liveInfo = recCard.data.live_info;

                            if(!TextUtils.isEmpty(liveInfo.stream_addr) && liveInfo.optimal == 0) {
                                urls.add(liveInfo.stream_addr);
                            }
                        }
                    }

                }

                String[] urlsArray = new String[urls.size()];
                FastServerSelector.getInstance().preloadLiveStream(urls.toArray(urlsArray));

            } catch (Exception e) {
                e.printStackTrace();
            }
            hideEmptyView();
        }
    }

    @Override
    public void reload() {
        // Reports a show event for the cards on screen. Nothing is sent when nothing is laid out
        // or when only style 1000 cards are visible.
        if (recyclerView == null || layoutManager == null || adapter == null || adapter.getItemCount() == 0)
            return;

        ArrayList<HomeRecCard> arr = new ArrayList<>();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        if (first >= 0) {
            for(int i = first; i <= last; i ++) {
                HomeRecCard model = adapter.getItem(i);
                if(model == null || model.cover == null || model.cover.style == 1000)
                    continue;

                arr.add(model);
            }

            long timestamp = System.currentTimeMillis();
            // The duration is the time since lastScrollTime. For example, a resume at 10,000 ms
            // and a reload at 13,500 ms give 3,500 ms.
            long duration = timestamp - lastScrollTime;
            if(arr.size() == 0)
                return;

            // The city code is the one saveCity stored, defaulting to "0" when none was saved.
            String city = PreferenceManager.getInstance().getString("CHOICE_CITY_CODE", "0");
            HallTrackLog.trackRecCardShow(arr,duration,tabKey,city);
        }
    }

    /**
     * autoRefresh on the pull view leads to onRefreshBegin, so the one-second guard there still
     * applies.
     */
    public void scrollToTopAndRefresh() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            if(pullRefresh != null)
                pullRefresh.autoRefresh();
        }
    }

    public void onEventMainThread(PageIndex homeChangeEvent) {
        if (homeChangeEvent != null) {
            // Only the page index is kept; onResume reads it.
            channelState = homeChangeEvent.page;
        }
    }

    public void onEventMainThread(HallCityChangeAreaEvent event) {
        // The new area replaces the tab key and title, is written to preferences, and a page is
        // requested from the presenter. The adapter is not cleared first, so the old cards stay
        // until new data arrives.
        if (event != null && adapter != null) {
            tabTitle = event.areaName;
            tabKey = event.areaZip;
            if (inActivity && titleBar != null) {
                titleBar.setTitle(tabTitle);
            }

            saveCity(event.areaName,event.areaZip);
            int lastPosition = layoutManager.findLastVisibleItemPosition()-1;
            cityDataManager.requestPage(3, lastPosition,0);
        }
    }

    @Override
    public void setDataList(@NonNull ArrayList<HomeRecCard> dataList) {
        // The loading indicator is hidden whichever branch below is taken.
        hideLoading();
        // Off-screen or mid-scroll data is taken only while the list is empty and preloading is
        // still allowed; otherwise it is dropped and the empty view is shown only while no cards
        // are held.
        if (isTabVisibleAndIdle()) {
            replaceCards(dataList);
        } else if(CollectionUtils.isEmpty(cardList) && canPreload){
            replaceCards(dataList);
        }else if(CollectionUtils.isEmpty(cardList)){
            showEmptyView();
        }
    }

    @Override
    public void updateCardRange(ArrayList<HomeRecCard> cards, int start, int end) {
        // Range updates are dropped unless the tab and the list are idle. They also need existing
        // cards and 0 <= start < end <= cards.size() - 1. The whole cardList is refilled, but only
        // start..end is notified; for example, start 2 and end 5 notify 4 items from position 2.
        if(!isTabVisibleAndIdle())
            return;

        if(adapter != null && recyclerView != null && !CollectionUtils.isEmpty(cardList) && start < end && start >= 0 && end <= cards.size() - 1) {
            cardList.clear();
            cardList.addAll(cards);
            adapter.notifyItemRangeChanged(start, end - start + 1);
            refreshChannelAnimation();
        }
    }

    private void replaceCards(@NonNull ArrayList<HomeRecCard> dataList) {
        // Only a non-empty list ends the preload window, so an empty first answer still lets later
        // off-screen data through.
        if (!CollectionUtils.isEmpty(dataList)) {
            canPreload = false;
        }
        cardList.clear();
        cardList.addAll(dataList);
        adapter.setItems(cardList);
        adapter.notifyListChanged();
        refreshChannelAnimation();
    }

    @Override
    public void showLoading() {
        // The spinner shows only while the list is empty, and the empty view is hidden so the two
        // never overlap.
        if(loadingView != null && (adapter == null || adapter.getItemCount() == 0)) {
            hideEmptyView();
            loadingView.show();
        }
    }

    private void hideLoading() {
        if(loadingView != null) {
            loadingView.hide();
        }
    }

    private void refreshChannelAnimation() {
       // Animations are updated only while the user can see the tab.
       if(recyclerView == null || layoutManager == null || adapter == null || !isVisibleToUser)
           return;

        int itemCount = adapter.getItemCount();
        if (itemCount == 0)
            return;

        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        /** 取消第一个频道卡上的正在执行的动画 **/
        if(animatingCard != null)
            animatingCard.needAnim = false;
        // The old position is rebound so its card redraws with needAnim off; the bounds check
        // skips it if the list has shrunk.
        if (animatingPosition != -1 && animatingPosition < itemCount) {
            adapter.notifyItemChanged(animatingPosition);
            animatingPosition = -1;
            animatingCard = null;
        }

        /** 为第一个可见的频道卡设置动画 **/
        int animPos = -1;
        HomeRecCard model;
        // Nothing is marked when no item is fully visible (a negative position) or when the first
        // fully visible one is past 50.
        if (first < 0 || first > 50)
            return;

        for(int i = first; i <= last; i++) {
            model = adapter.getItem(i);

            // Only style 4 cards with data whose redirect type is not public_live qualify, and the
            // loop stops at the first one.
            if(model == null || model.cover == null || model.data == null || model.cover.style != 4
                    || TextUtils.equals("public_live",model.data.redirect_type))
                continue;

            animPos = i;
            model.needAnim = true;
            animatingCard = model;
            animatingPosition = animPos;
            break;
        }

        if( animPos != -1 && animPos < itemCount) {
            adapter.notifyItemChanged(animPos);
        }
    }

    /**
     * Both keys are committed together; reload reads CHOICE_CITY_CODE back when it tracks shown
     * cards.
     */
    public void saveCity(String cityName, String cityCode) {
        PreferenceManager.getInstance().putString("CHOICE_CITY_NAME", cityName);
        PreferenceManager.getInstance().putString("CHOICE_CITY_CODE", cityCode);
        PreferenceManager.getInstance().commit();
    }

    /**
     * Gives every card except type 1000 a 3dp gap on the left and right and 6dp below; type 1000
     * gets no offsets.
     */
    private class HomeCityDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        HomeCityDecoration(Context context) {
            this.spacing = DensityUtils.dpToPx(context, 3f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if(adapter != null) {
                int position = parent.getChildAdapterPosition(view);
                if(position < 0 || position > adapter.getItemCount())
                    return;

                int type = adapter.getItemViewType(position);
                switch (type) {
                    case 1000:
                        break;
                    default:
                        outRect.left = spacing;
                        outRect.right = spacing;
                        outRect.bottom = spacing * 2;
                        break;
                }
            }
        }
    }
}
