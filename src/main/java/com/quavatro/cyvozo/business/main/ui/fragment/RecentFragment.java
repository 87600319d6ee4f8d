/*
 * Runs a tabbed pager screen. onActivityCreated first finds the views, then builds the tab list,
 * the pager adapter and the title navigator, so the views must exist before initData runs. Resume,
 * pause, page selection and idle scrolling are passed to the pager adapter for the current
 * position. The current tab key is also pushed as a boolean to an optional subscriber. Search and
 * message clicks are wrapped in closures and handed to VisitorAspect, and several lifecycle
 * methods report join points to PageStackAspect in finally blocks, while EventBus events refresh
 * the city label and the unread badge.
 */
package com.quavatro.cyvozo.business.main.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.business.imchat.event.IntChangeNotice;
import com.quavatro.cyvozo.business.main.presenter.HallTitlePresenter;
import com.quavatro.cyvozo.business.main.roam.helper.RoamCityHelper;
import com.quavatro.cyvozo.business.main.topbar.BadgePagerTitleView;
import com.quavatro.cyvozo.business.main.topbar.base.CommonNavigator;
import com.quavatro.cyvozo.business.main.topbar.base.IndicatorAdapter;
import com.quavatro.cyvozo.business.main.topbar.base.PagerIndicator;
import com.quavatro.cyvozo.business.main.topbar.base.PagerTitleView;
import com.quavatro.cyvozo.business.main.topbar.base.MagicIndicator;
import com.quavatro.cyvozo.business.main.topbar.helper.ViewPagerHelper;
import com.quavatro.cyvozo.business.main.topbar.indicator.AlonePagerIndicator;
import com.quavatro.cyvozo.business.main.topbar.simpleview.ColorTransitionPagerTitleView;
import com.quavatro.cyvozo.business.main.ui.listener.TabSelectView;
import com.quavatro.cyvozo.business.main.ui.adapter.RecentTabPagerAdapter;
import com.quavatro.cyvozo.business.main.ui.view.HallRecentView;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.business.skin.view.TextSkin;
import com.quavatro.cyvozo.business.user.visitor.annotation.LoginSource;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;
import com.quavatro.cyvozo.common.helper.ActivityUiHelper;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.location.LocationHolder;
import com.quavatro.cyvozo.mechanism.pagestack.PageStackAspect;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallRoam;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallSearch;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallTabVisit;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.functions.Action1;

public class RecentFragment extends CyvoZoBaseFragment implements View.OnClickListener, TabSelectView {

    private final static String tagName = RecentFragment.class.getSimpleName();
    /**
     * Last scroll state reported by the page listener. It is static, so it is shared by every
     * instance, and onPageSelected reads it to decide whether to notify the adapter.
     */
    public static int scrollState;
    /**
     * Join point static parts, filled once by initStaticParts before any method below can run.
     */
    private static JoinPoint.StaticPart onActivityCreatedStaticPart;
    private static JoinPoint.StaticPart onHiddenChangedStaticPart;
    private static JoinPoint.StaticPart onDestroyViewStaticPart;
    private static JoinPoint.StaticPart onClickMsgStaticPart;
    private static JoinPoint.StaticPart onClickSearchStaticPart;
    private View rootView;
    private RecentTabPagerAdapter pagerAdapter;
    private InkeViewPager viewPager;
    private CommonNavigator commonNavigator;
    private AlonePagerIndicator linePagerIndicator;
    private ImageView searchIcon;
    private FrameLayout msgLayout;
    private FrameLayout containerLayout;
    private TextView msgNumText;
    private TextView roamTextView;
    private MagicIndicator magicIndicator;
    /**
     * Parallel lists: tabCategories supplies titles, the tab count and tab keys, and pageItems
     * supplies the pages. Both go to the adapter, so add entries to them together, at the same
     * index.
     */
    private ArrayList<RecentTabPagerAdapter.PageItem> pageItems;
    private ArrayList<TabCategory> tabCategories;
    /**
     * Receives true when the current tab key is "tongcheng_feed" and false otherwise. Every push
     * checks it for null first, so it may stay unset.
     */
    private Action1<Boolean> tongchengSubscriber;
    /**
     * The tab shown when the pager is built. It lives on the fragment, so it survives view
     * recreation, and only idle-state selections update it.
     */
    private int selectedTabIndex = 0;
    private HallTitlePresenter presenter = new HallTitlePresenter(this);
    private TextSkin skinHelper;
    /**
     * Title colors are resolved once, when the fragment is constructed, and the anonymous
     * indicator adapter reuses them for every title.
     */
    private final int normalColor = ResourceUtils.getResources().getColor(R.color.inke_color_127);
    private final int selectedColor = ResourceUtils.getResources().getColor(R.color.inke_color_100);
    /**
     * -1 means no idle position has been seen yet, so the first idle scroll state always notifies
     * the adapter.
     */
    private int lastScrollItem = -1;

    static {
        initStaticParts();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The join point is made before super, so the finally block can still report it to
        // PageStackAspect if view or data setup throws.
        JoinPoint joinPoint = Factory.makeJP(onActivityCreatedStaticPart, this, this, savedInstanceState);
        try {
            super.onActivityCreated(savedInstanceState);
            // initViews must come first, because initData builds the pager through initPager,
            // which uses the viewPager and magicIndicator found here.
            initViews();
            initData();
        } finally {
            //退出onActivityCreated时执行动作
            PageStackAspect.getInstance().onRecentActivityCreated(joinPoint);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view is read back later
        // through getView() in initViews.
        rootView = inflater.inflate(R.layout.main_tab_recent_no_scroll, container, false);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The boolean is boxed because join point arguments are passed as objects.
        JoinPoint joinPoint = Factory.makeJP(onHiddenChangedStaticPart, this, this, Conversions.booleanObject(hidden));
        try {
            super.onHiddenChanged(hidden);
            // Only acts on becoming visible, where the current tab key decides between true and
            // false. Hiding pushes nothing to the subscriber.
            if (!hidden) {
                // Needs a tabCategories entry at the pager's current index, which initData
                // provides during onActivityCreated.
                String sTableKey = this.tabCategories.get(this.viewPager.getCurrentItem()).getTab_key();
                if (this.tongchengSubscriber != null) {
                    if ("tongcheng_feed".equals(sTableKey)) {
                        Observable.just(true).subscribe(this.tongchengSubscriber);
                    } else {
                        Observable.just(false).subscribe(this.tongchengSubscriber);
                    }
                }
            }
        } finally {
            PageStackAspect.getInstance().onRecentHiddenChanged(joinPoint);
        }
    }

    @Override
    public void onDestroyView() {
        JoinPoint joinPoint = Factory.makeJP(onDestroyViewStaticPart, this, this);
        // Reporting sits in finally, so PageStackAspect learns of the view's destruction even if
        // super throws.
        try {
            super.onDestroyView();
        } finally {
            PageStackAspect.getInstance().onRecentDestroyView(joinPoint);
        }
    }

    private void initViews() {
        // Returns early when there is no view, leaving the view fields null; onResume, onPause and
        // updateLocatePrompt check those fields for null before using them.
        rootView = getView();
        if (null == rootView) {
            return;
        }
        ActivityUiHelper.init(getActivity());
        containerLayout = (FrameLayout) rootView.findViewById(R.id.fl_container);
        adjustContainerMargin();
        roamTextView = (TextView) rootView.findViewById(R.id.recent_roam_tv);
        viewPager = (InkeViewPager) rootView.findViewById(R.id.recent_pager);
        // Keeps up to three pages alive on each side of the current one.
        viewPager.setOffscreenPageLimit(3);
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.indicator);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);
        msgLayout = (FrameLayout) rootView.findViewById(R.id.fl_msg);
        msgNumText = (TextView) rootView.findViewById(R.id.msg_num);
        searchIcon.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        roamTextView.setOnClickListener(this);
        // The previous skin helper is released before it is replaced, because initViews runs again
        // whenever the view is recreated.
        if (skinHelper != null) {
            skinHelper.release();
        }
        skinHelper = new TextSkin();
        skinHelper.applySkin();
        RoamCityHelper.setCityText(roamTextView);
        // registerEventBus checks first, so a repeated initViews never registers twice; only
        // onDestroy undoes the registration.
        registerEventBus();
    }

    private void adjustContainerMargin() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) containerLayout.getLayoutParams();
        // Adds the status bar height to the inflated margin; for example, a 0px margin and a 72px
        // bar give 72px. A second call on the same view would add the bar height again.
        layoutParams.topMargin += StatusBarUtils.getStatusBarHeight(getContext());
        containerLayout.setLayoutParams(layoutParams);
    }

    public void refresh() {

    }

    public void refreshCurrentPage() {
        // Reloads only the visible page. Before initPager has run, either field may be null, and
        // then nothing happens.
        if (pagerAdapter != null && viewPager != null) {
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        // Paired with onPagePause in onPause, each time for whichever page is current at that
        // moment.
        if (pagerAdapter != null && viewPager != null) {
            pagerAdapter.onPageResume(viewPager.getCurrentItem());
        }
        // Repeats the subscriber push from onHiddenChanged, but only when MainView.currentTab is
        // 1.
        if (MainView.currentTab == 1 && viewPager != null) {
            String sTableKey = this.tabCategories.get(this.viewPager.getCurrentItem()).getTab_key();
            if (this.tongchengSubscriber != null) {
                if ("tongcheng_feed".equals(sTableKey)) {
                    Observable.just(true).subscribe(this.tongchengSubscriber);
                } else {
                    Observable.just(false).subscribe(this.tongchengSubscriber);
                }
            }
        }
        // Runs on every resume, so the prompt and the pager margin follow location permission
        // changes made while the fragment was paused.
        updateLocatePrompt();
    }

    private void updateLocatePrompt() {
        if (rootView == null) {
            return;
        }

        // Three permission sources are tried in order. A shown prompt moves the pager down to
        // 110dp; a hidden prompt sets 70dp.
        if (PermissionHelper.useRomPermissionCheck()) {
            if (PermissionHelper.isLocationPermissionGranted()) {
                setLocatePromptLayout(View.GONE, 70);
            } else {
                setLocatePromptLayout(View.VISIBLE, 110);
            }
        } else if (AndroidFeatures.supportsRuntimePermission) {
            // The prompt shows only when both checks return non-zero; if either returns zero, it
            // is hidden.
            if (PermissionHelper.checkLocationPermission(0) != 0 && PermissionHelper.checkLocationPermission(1) != 0) {
                setLocatePromptLayout(View.VISIBLE, 110);
            } else {
                setLocatePromptLayout(View.GONE, 70);
            }
        } else {
            // Without the ROM check or runtime permissions, the prompt is always hidden.
            setLocatePromptLayout(View.GONE, 70);
        }
        RoamCityHelper.setCityText(roamTextView);
    }

    /**
     * EventBus calls this on the main thread for each posted LocationHolder; it only refreshes the
     * city label.
     */
    public void onEventMainThread(LocationHolder l) {
        RoamCityHelper.setCityText(roamTextView);
    }

    /**
     * rootView is not checked here; its only caller, updateLocatePrompt, checks it first. The
     * margin is given in dp, so 110dp at density 3 becomes 330px.
     */
    private void setLocatePromptLayout(int visibility, int margin) {
        rootView.findViewById(R.id.locate_prompt).setVisibility(visibility);
        if (viewPager != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            params.topMargin = DensityUtils.dp2px(getContext(), margin);
            viewPager.setLayoutParams(params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pagerAdapter != null && viewPager != null) {
            pagerAdapter.onPagePause(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistering happens in onDestroy, not onDestroyView, so the subscription made by
        // initViews lasts across view recreation.
        unregisterEventBus();
        super.onDestroy();
        if (skinHelper != null) {
            skinHelper.release();
            // Clearing the field after release stops a later initViews from releasing the same
            // helper again.
            skinHelper = null;
        }
    }

    private void initPager() {
        // Called from addTabs after both lists are filled, so the adapter and the navigator see
        // the same tabs.
        pagerAdapter = new RecentTabPagerAdapter(pageItems, tabCategories);
        viewPager.setAdapter(pagerAdapter);
        // 10dp title padding in pixels, captured by the anonymous adapter below.
        final int padding = DensityUtils.dp2px(ResourceUtils.getAppContext(), 10.0f);
        commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setOnPageChangeListener(new PageChangeListener());
        commonNavigator.setAdapter(new IndicatorAdapter() {
            @Override
            public int getCount() {
                // The count comes only from tabCategories; a null list gives zero titles.
                return RecentFragment.this.tabCategories == null ? 0 : RecentFragment.this.tabCategories.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                final BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setPadding(padding);
                // A null category gets an empty title instead of throwing.
                simplePagerTitleView.setText(tabCategories.get(index) == null ? "" : tabCategories.get(index).getTab_title());
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setNormalColor(normalColor);
                simplePagerTitleView.setSelectedColor(selectedColor);
                badgePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the current tab reloads that page, and tapping another tab
                        // switches the pager. Either way, the badge on this title is then cleared.
                        if (index == viewPager.getCurrentItem()) {
                            refreshCurrentPage();
                        } else {
                            viewPager.setCurrentItem(index);
                        }

                        badgePagerTitleView.setBadgeView(null, -2, -2);
                    }
                });
                badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
                badgePagerTitleView.setAutoCancelBadge(true);
                return badgePagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                // The indicator is created lazily and reused, so repeated navigator builds share
                // one instance.
                initIndicator(context);
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Links pager scrolling to the indicator. The saved position is then restored without
        // animation, so the page shown matches selectedTabIndex.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        pagerAdapter.setSelectedPosition(this.selectedTabIndex);
        viewPager.setCurrentItem(this.selectedTabIndex, false);
    }

    private void initIndicator(Context context) {
        if (this.linePagerIndicator == null) {
            // Every indicator size is a multiple of 2dp in pixels. At density 3, dp2 is 6: a 12px
            // tall, 90px wide line with a 6px corner radius and a 30px y offset.
            int dp2 = DensityUtils.dp2px(ResourceUtils.getAppContext(), 2f);
            linePagerIndicator = new AlonePagerIndicator(context);
            linePagerIndicator.setLineHeight(dp2 * 2);
            linePagerIndicator.setLineWidth(dp2 * 15);
            linePagerIndicator.setRoundRadius(dp2);
            linePagerIndicator.setYOffset(dp2 * 5);
            linePagerIndicator.setMode(2);
        }
    }

    protected void initData() {
        // Order matters here: the visit track reads viewPager's current item, which only makes
        // sense after initTabList has built the pager.
        this.initTabList();
        this.presenter.updateUnreadNum();
        this.trackCurrentTabVisit();
    }

    private void initTabList() {
        // Fresh lists on each call, so rebuilding after view recreation does not append duplicates
        // of the earlier tabs.
        this.tabCategories = new ArrayList();
        this.pageItems = new ArrayList();
        this.addTabs();
    }

    private void addTabs() {
        // Adds one category and one page, so both the title count and the page count are one, and
        // index 0 has the key "near_live".
        TabCategory liveTab = new TabCategory(ResourceUtils.getString(R.string.recent_live_tab_title), "near_live", "near_live", 1, 0L);
        this.tabCategories.add(liveTab);
        ViewParam viewParam = new ViewParam();
        viewParam.extras = new Bundle();
        // Extras for the HallRecentView page: a tab key and an integer from-type.
        viewParam.extras.putString("TAB_KEY", "FUJINABCD");
        viewParam.extras.putInt("SHORT_VIDEO_FROM_TYPE_KEY", 8);
        ViewParam dynamicVP = new ViewParam();
        dynamicVP.extras = new Bundle();
        dynamicVP.extras.putString("TAB_KEY", "tongcheng_feed");
        this.pageItems.add(new RecentTabPagerAdapter.PageItem(HallRecentView.class, viewParam));
        // The pager is built here, after both lists are filled, rather than in initViews.
        this.initPager();
    }

    public void trackCurrentTabVisit() {
        if (viewPager != null) {
            trackTabVisit(viewPager.getCurrentItem());
        }
    }

    private void trackTabVisit(int pos) {
        // pos must be a valid tabCategories index. The gender preference defaults to 3 when unset
        // and is sent as text, along with an empty city.
        String sTableKey = this.tabCategories.get(pos).getTab_key();
        int sexData = PreferenceManager.getInstance().getInt("select_nearby_gener", 3);
        TrackHallTabVisit trackHallTabVisit = new TrackHallTabVisit();
        trackHallTabVisit.tab_key = sTableKey;
        trackHallTabVisit.gender = String.valueOf(sexData);
        trackHallTabVisit.city = "";
        Trackers.sendTrackData(trackHallTabVisit);
    }

    public String getCurrentTabKey() {
        // The bounds check avoids an index error. With one tab and current item 0, it returns that
        // tab's key; a null or empty list returns an empty string.
        if (this.tabCategories != null && !this.tabCategories.isEmpty() && this.viewPager.getCurrentItem() <= this.tabCategories.size() - 1) {
            return this.tabCategories.get(this.viewPager.getCurrentItem()).getTab_key();
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // Fast repeated clicks on the same view are dropped before dispatching by view id.
        if (!ClickUtils.isFastDoubleClick(v)) {
            switch (v.getId()) {
                case R.id.iv_search:
                    onClickSearch(v);
                    break;
                case R.id.fl_msg:
                    onClickMsg(v);
                    break;
                case R.id.recent_roam_tv:
                    // The roam page opens only while the activity exists and is not finishing, and
                    // the click is tracked first.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        trackRoamClick();
                        DMGT.openRoamPage(getActivity());
                    }
                    break;
            }
        }
    }

    private void trackRoamClick() {
        TrackHallRoam trackHallRoam = new TrackHallRoam();
        Trackers.sendTrackData(trackHallRoam);
    }


    /**
     * Builds a join point and hands a closure holding the fragment, the view and that join point
     * to VisitorAspect.checkVisitor. onMsgClickAdvice runs only when that closure's run is called.
     */
    @LoginSource(source = "HALL_CHAT")
    private void onClickMsg(@NonNull View view) {
        JoinPoint joinPoint = Factory.makeJP(onClickMsgStaticPart, this, this, view);
        VisitorAspect.getInstance().checkVisitor(new RecentMsgClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static, so the closure can call it with the captured fragment. It refreshes the presenter
     * and sends a message-entry track with an empty target uid.
     */
    static final void onMsgClickAdvice(RecentFragment fragment, View view, JoinPoint joinPoint) {
        fragment.presenter.refresh();
        TrackMessEnter track = new TrackMessEnter();
        track.enter = "tongcheng";
        track.obj_uid = "";
        Trackers.getTracker().send(track);
    }

    /**
     * Same visitor-check pattern as onClickMsg, with onSearchClickAdvice as the body that the
     * closure runs.
     */
    @LoginSource(source = "HALL_SEARCH")
    private void onClickSearch(@NonNull View view) {
        JoinPoint joinPoint = Factory.makeJP(onClickSearchStaticPart, this, this, view);
        VisitorAspect.getInstance().checkVisitor(new RecentSearchClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Tracks the search click, then opens search with the fragment's context, an empty string and
     * "hall".
     */
    static final void onSearchClickAdvice(RecentFragment fragment, View view, JoinPoint joinPoint) {
        TrackHallSearch trackHallSearch = new TrackHallSearch();
        Trackers.sendTrackData(trackHallSearch);
        DMGT.openSearch(fragment.getContext(), "", "hall");
    }

    @Override // ui 接口回调
    public void selectTab(int num) {
        // The badge is hidden first, so a zero or negative count leaves it hidden. A count of 1 to
        // 99 shows the number (42 shows "42"); 100 or more shows a fixed resource string.
        this.msgNumText.setVisibility(View.GONE);
        if (num > 0) {
            String content;
            if (num <= 99) {
                content = String.valueOf(num);
            } else {
                content = this.getResources().getString(R.string.sixin_unread_more);
            }

            this.msgNumText.setText(content);
            this.msgNumText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void clearTabs() {
        // Opens the message list from the activity, passing "hall" and an empty string.
        DMGT.openMessageList((Context) getActivity(), "hall", "");
    }

    private void registerEventBus() {
        // greenrobot EventBus rejects a second registration of the same subscriber, so this check
        // keeps repeated initViews calls from failing.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        // The check makes this a no-op when initViews never registered, for example when no view
        // existed.
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(IntChangeNotice event) {
        if (event != null) {
            // Only change type 1 triggers an unread-count update; other types and null events are
            // ignored.
            switch (event.changeType) {
                case 1:
                    this.presenter.updateUnreadNum();
                    break;
                default:
                    break;
            }

        }
    }

    private class PageChangeListener implements CommonNavigator.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The adapter is notified here, and selectedTabIndex updated, only when the last
            // reported scroll state is idle. Otherwise the idle branch of onPageScrollStateChanged
            // notifies the adapter once scrolling stops.
            if (RecentFragment.scrollState == ViewPager.SCROLL_STATE_IDLE && pagerAdapter != null) {
                pagerAdapter.onPageSelected(viewPager.getCurrentItem());
                selectedTabIndex = viewPager.getCurrentItem();
            }
            // Tracking and the subscriber push happen on every selection, whatever the scroll
            // state.
            trackTabVisit(position);
            String sTableKey = tabCategories.get(position).getTab_key();
            if (tongchengSubscriber != null) {
                if ("tongcheng_feed".equals(sTableKey)) {
                    Observable.just(true).subscribe(tongchengSubscriber);
                } else {
                    Observable.just(false).subscribe(tongchengSubscriber);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Writes the shared static state that onPageSelected reads.
            scrollState = state;
            if (scrollState == ViewPager.SCROLL_STATE_IDLE && pagerAdapter != null) {
                int index = viewPager.getCurrentItem();
                // On each return to idle, the adapter is told about the page only if it differs
                // from the last idle page. For example, dragging away from page 0 and back to it
                // notifies nothing.
                if (lastScrollItem != index) {
                    pagerAdapter.onPageSelected(index);
                }
                lastScrollItem = index;
            }
        }
    }

    //AspectJ 静态代码插入类初始化
    private static void initStaticParts() {
        // Each static part records a method-execution signature: the modifier code (1 for public,
        // 2 for private, as in java.lang.reflect.Modifier), the name, the declaring class, the
        // parameter type and name, and the return type. Keep these strings in step with the
        // methods when renaming them or changing their parameters.
        Factory factory = new Factory("RecentFragment.java", RecentFragment.class);
        onActivityCreatedStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onActivityCreated", "com.quavatro.cyvozo.business.main.ui.fragment.RecentFragment", "android.os.Bundle", "savedInstanceState", "", "void"), 130);
        onHiddenChangedStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onHiddenChanged", "com.quavatro.cyvozo.business.main.ui.fragment.RecentFragment", "boolean", "hidden", "", "void"), 143);
        onDestroyViewStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onDestroyView", "com.quavatro.cyvozo.business.main.ui.fragment.RecentFragment", "", "", "", "void"), 158);
        onClickMsgStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onClickMsg", "com.quavatro.cyvozo.business.main.ui.fragment.RecentFragment", "android.view.View", "view", "", "void"), 485);
        onClickSearchStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onClickSearch", "com.quavatro.cyvozo.business.main.ui.fragment.RecentFragment", "android.view.View", "view", "", "void"), 494);
    }
}
