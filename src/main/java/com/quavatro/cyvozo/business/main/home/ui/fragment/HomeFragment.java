/*
 * Builds and runs the home page: a title bar whose tab strip drives a ViewPager of three tab
 * views, inside a pull-to-refresh layout with a loading view and a network-error view.
 * onActivityCreated must run initViews first, because most other methods read tabViews, viewPager
 * or pullRefreshLayout without null checks. Pulling down refreshes the current tab when it is a
 * BaseTabView, and a TabSelectEvent on the EventBus ends both the pull and the loading view.
 * Scroll and app bar offset listeners switch pull-to-refresh on and off and pause the make-friend
 * header. A minor-age verify result starts a dialog chain: child lock, then safety protocol, then
 * phone binding.
 */
package com.quavatro.cyvozo.business.main.home.ui.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.contract.BannerView;
import com.quavatro.cyvozo.business.main.home.contract.HomeLoopStarter;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerItemModel;
import com.quavatro.cyvozo.business.main.home.ui.event.TabSelectEvent;
import com.quavatro.cyvozo.business.main.home.ui.view.HomeMakeFriendView;
import com.quavatro.cyvozo.business.main.home.ui.view.HomeRecentView;
import com.quavatro.cyvozo.business.main.home.ui.view.HomeTitleView;
import com.quavatro.cyvozo.business.main.ui.view.HallShortVideoView;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseLoadingFragment;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.event.MapEvent;
import com.quavatro.cyvozo.mechanism.event.PageTarget;
import com.quavatro.cyvozo.mechanism.network.NetworkChangeEvent;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHomeTabVisit;
import com.quavatro.cyvozo.user.safety.MinorAgeManager;
import com.quavatro.cyvozo.user.safety.SafetyCallbacks;
import com.quavatro.cyvozo.user.safety.SafetyProtocolManager;
import com.quavatro.cyvozo.user.safety.TeenagerProtocolManager;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * 首页的Fragment
 */

public class HomeFragment extends CyvoZoBaseLoadingFragment implements BannerView,
        ViewPagerTabs.PageChangeListener, SafetyCallbacks.SafetyVerifyListener {
    private View rootView;
    private ViewPager viewPager;
    private HomeTitleView titleView;
    /**
     * Compared with MainView.currentTab to tell whether this fragment is the visible page.
     */
    private int currentPage = 1;
    /**
     * Index into tabViews of the page the ViewPager shows. It is set before the adapter exists and
     * is changed only in onPageSelected.
     */
    private int currentTab = 0;
    private InkePullToRefresh pullRefreshLayout;
    private View networkErrorView;
    private ArrayList<CyvoZoBaseView> tabViews;

    /**
     * Stays true until the first onResume while this page is visible. That resume shows the
     * loading view and loads the tab instead of only ending the pull, and checkNetwork and
     * onPageSelected skip their refresh work until then.
     */
    private boolean firstResume = true;

    private int lastOffset = 0; //防止接受太频繁
    /**
     * Both flags start true, so the first offset update always takes one branch of
     * updateBannerState. From then on exactly one of them is true.
     */
    private boolean appbarCollapsed = true;
    private boolean appbarExpanded = true;

    /**
     * Set by onVerify and read by bindPhoneIfNeeded: -2 shows the teenager protocol with bind
     * true, -1 shows it with bind false, and any other value shows nothing.
     */
    private int verifyType; // 未成年验证类型

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the event handlers below span the
        // whole fragment lifetime; the guard keeps a second register call from reaching the bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here because it is returned; it is kept so findView can search
        // it.
        this.rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Runs after initViews because titleView is only assigned there.
        refreshTitle();

        applyStatusBarPadding(rootView);
    }

    private void initViews() {
        FrameLayout fl_content = (FrameLayout) findView(R.id.fl_content);
        networkErrorView = findView(R.id.network_error);
        titleView = (HomeTitleView) findView(R.id.home_title_view);
        ViewPagerTabs viewPagerTabs = titleView.getViewPagerTabs();
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs only when ClickFilter.isFastClick returns true for this view; it
                // asks the current tab to start its loop if that tab is a HomeLoopStarter.
                if (ClickFilter.isFastClick(v)) {
                    triggerCurrentAction();
                }
            }
        });
        viewPager = (ViewPager) findView(R.id.vp_home);
        pullRefreshLayout = (InkePullToRefresh) findView(R.id.refreshLayout);
        // Loading view used by showLoading in onRetry and hideLoading in the TabSelectEvent
        // handler.
        createLoadingView(fl_content);

        pullRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                IKLog.info("InkeRefreshHeaderView", " onRefresh--------- ");
                // Refreshes whichever tab is current, when it is a BaseTabView; the pull indicator
                // stays open until a TabSelectEvent calls refreshComplete.
                refreshRecentTab();
            }
        });

        String[] tabTitles = {
                getContext().getResources().getString(R.string.home_tab_0),
                getContext().getResources().getString(R.string.home_tab_1),
                getContext().getResources().getString(R.string.home_tab_2)
        };

        HomeRecentView homeRecentView = (HomeRecentView) ViewFactory.createView(getContext(), HomeRecentView.class, null);
        // Turns pull-to-refresh on only when this list is scrolled to its top; onDestroy removes
        // the listener again.
        homeRecentView.getRecyclerView().addOnScrollListener(scrollListener);
        HomeMakeFriendView homeMakeFriendView = (HomeMakeFriendView) ViewFactory.createView(getContext(), HomeMakeFriendView.class, null);
        // Follows the make-friend app bar to toggle pull-to-refresh and the header; onDestroy
        // removes it.
        homeMakeFriendView.getAppbar_home().addOnOffsetChangedListener(offsetChangedListener);

        tabViews = new ArrayList<>();
        // Order is fixed: index 0 is the make-friend view and index 1 the recent view. The tab
        // titles, getMakeFriendView, onPageSelected and trackTabVisit all rely on these indexes.
        tabViews.add(homeMakeFriendView);
        tabViews.add(homeRecentView);
        // index 2: the hall's short video page, made as the hall's "video" tab category makes it
        ViewParam videoParam = new ViewParam();
        videoParam.extras = new Bundle();
        videoParam.extras.putString("TAB_KEY", "video");
        tabViews.add(ViewFactory.createTabView(getContext(), HallShortVideoView.class, videoParam));

        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return tabViews == null ? 0 : tabViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each position always yields the same view object, so isViewFromObject compares
                // identity, and destroyItem only detaches the view, so it keeps its state until it
                // is added again.
                container.addView(tabViews.get(position));
                return tabViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(tabViews.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are looked up by the same index as tabViews, so both arrays must keep
                // three entries in matching order.
                return tabTitles[position];
            }
        });

        viewPagerTabs.setSidePadding(10);
        viewPagerTabs.setViewPager(viewPager);
        viewPagerTabs.setOnPageChangeListener(this);
        // Shows the page stored in currentTab, which is 0 unless onPageSelected changed it before
        // the view was rebuilt.
        viewPager.setCurrentItem(currentTab);
        // Must run after networkErrorView is found, since checkNetwork uses it without a null
        // check.
        checkNetwork();
    }

    private void refreshTitle() {
        if (titleView != null) {
            titleView.onReset();
        }
    }

    private void refreshCurrentTab() {
        // Only marks the current tab ready; the load itself happens inside the tab view's
        // markReady.
        notifyCurrentTabShown();
    }

    private View findView(@IdRes int id) {
        if (rootView == null) {
            // Falls back to the fragment's view when rootView has not been set.
            rootView = getView();
        }
        return rootView.findViewById(id);
    }

    public void reloadCurrentTab() {
        refreshCurrentTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        IKLog.info("HomeFragment  onresume--->mCurrentPage=" + currentPage);
        if (networkErrorView != null) {
            // Brings the error view in line with the network mode on every resume, without the
            // refresh that checkNetwork can start.
            networkErrorView.setVisibility(Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK ? View.VISIBLE : View.GONE);
        }
        // Runs only when the main screen's selected tab is this page.
        if (currentPage == MainView.currentTab) {
            if (firstResume) {
                // The first visible resume shows the loading view and marks the current tab ready.
                // Later resumes call the empty resumeCurrentTab and close any pull left open.
                onRetry();
                firstResume = false;
            } else {
                resumeCurrentTab();
                pullRefreshLayout.refreshComplete();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every tab view is hidden on pause, not just the page that is showing.
        if (!CollectionUtils.isEmpty(tabViews)) {
            for (CyvoZoBaseView tabView : tabViews) {
                tabView.onHide();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                                int positionOffsetPixels) {
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (!CollectionUtils.isEmpty(tabViews)) {
            for (CyvoZoBaseView tabView : tabViews) {
                // Removes the two listeners that initViews added, then releases each view.
                if (tabView instanceof HomeMakeFriendView) {
                    ((HomeMakeFriendView) tabView).getAppbar_home().removeOnOffsetChangedListener(offsetChangedListener);
                } else if (tabView instanceof HomeRecentView) {
                    ((HomeRecentView) tabView).getRecyclerView().removeOnScrollListener(scrollListener);
                }
                tabView.onRelease();
            }
        }

        // Closes any safety protocol dialog that showSafetyProtocol may have opened.
        SafetyProtocolManager.getInstance().dismiss(getActivity());
        super.onDestroy();
    }

    /**
     * 切换 tab 的时候，离开交友 tab 则将其隐藏，新的 tab 可见了
     */
    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        // Pull-to-refresh stays available on indexes 0 and 1 only; index 2 is the short video
        // page.
        pullRefreshLayout.setPullRefreshEnable(currentTab < 2); // the short video page pulls its own
        // Only the make-friend view is hidden when it is left; the other tabs get no onHide here.
        if (currentTab != 0 && getMakeFriendView() != null)
            getMakeFriendView().onHide();

        // Ends a pull left running on the previous page, except before the first resume.
        if (!firstResume) pullRefreshLayout.refreshComplete();
        notifyCurrentTabShown();
        trackTabVisit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void notifyCurrentTabShown() {
        // The bounds check skips the call when currentTab is outside tabViews.
        if (tabViews.size() > currentTab)
            tabViews.get(currentTab).markReady();
    }

    private void refreshRecentTab() {
        if (tabViews.size() > currentTab && tabViews.get(currentTab) instanceof BaseTabView)
            ((BaseTabView) tabViews.get(currentTab)).refresh();
    }

    private void resumeCurrentTab() {
    }

    private void triggerCurrentAction() {
        if (tabViews.size() > currentTab && tabViews.get(currentTab) instanceof HomeLoopStarter)
            ((HomeLoopStarter) tabViews.get(currentTab)).startLoop();
    }

    public void onEventMainThread(TabSelectEvent event) {
        // the tab's page has loaded or failed (HomeContentPresenter posts this): the refresh ends
        pullRefreshLayout.refreshComplete();
        hideLoading();
    }

    /** The hall's tab that a route names (DMGT.openMainTab through MainView): "video" is the short video page. */
    public void onEventMainThread(PageTarget target) {
        if (viewPager != null && "video".equals(target.category)) {
            // Index 2 is the short video page, the third view added in initViews.
            viewPager.setCurrentItem(2);
        }
    }

    public void onEventMainThread(MapEvent event) {
        // Any MapEvent closes the teenager protocol dialog, whatever the event holds.
        TeenagerProtocolManager.getInstance().dismiss();
    }

    public void onEventMainThread(NetworkChangeEvent event) {
        this.checkNetwork();
    }

    protected void checkNetwork() {
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            IKLog.debug("HomeFragment-checkNetWork-VISIBLE");
            // Only a GONE view is made visible; a view left INVISIBLE stays invisible.
            if (networkErrorView.getVisibility() == View.GONE) {
                networkErrorView.setVisibility(View.VISIBLE);
            }
        } else if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            IKLog.debug("HomeFragment-checkNetWork-GONE");
            networkErrorView.setVisibility(View.GONE);
            // Reloads only after the first resume and while resumed, so the first load stays with
            // onResume.
            if (!firstResume && isResumed()) refreshCurrentTab();
        }
    }

    @Override
    public void onRetry() {
        // The loading view shown here is hidden by the TabSelectEvent handler once the tab reports
        // in.
        showLoading();
        refreshCurrentTab();
    }

    @Override
    public void setTopBannerView(ArrayList<HomeBannerItemModel> models) {
    }

    private void trackTabVisit() {
        TrackHomeTabVisit trackHomeTabVisit = new TrackHomeTabVisit();
        // Index 0 sends "jiaoyou"; every other index sends "zuijin".
        if (currentTab == 0) {
            trackHomeTabVisit.tab_key = "jiaoyou";
        } else {
            trackHomeTabVisit.tab_key = "zuijin";
        }
        Trackers.sendTrackData(trackHomeTabVisit);
    }

    @Override
    public void onVerify(int verify, boolean lock) {
        // The type is stored first because bindPhoneIfNeeded reads it at the end of the dialog
        // chain.
        this.verifyType = verify;
        this.checkSafetyProtocol(lock);
    }

    /**
     * 需要锁定且尚未弹出过时先弹出锁定对话框，之后展示安全协议
     *
     * @param lock 是否需要锁定
     */
    private void checkSafetyProtocol(boolean lock) {
        // Example: lock is true and the static flag is false, so the child lock dialog opens and
        // the protocol follows when it closes; with lock false, or once the flag is set, the
        // protocol shows at once. The flag is set as soon as the dialog is requested.
        if (!TeenagerProtocolManager.protocolShown && lock) {
            DMGT.showChildLockDialog(getActivity(), dialog -> showSafetyProtocol());
            TeenagerProtocolManager.protocolShown = true;
        } else {
            showSafetyProtocol();
        }
    }

    private void showSafetyProtocol() {
        // 是否有代弹窗
        boolean mSafetyProtocolShown = SafetyProtocolManager.getInstance()
                .show(this.getActivity(), dialog -> bindPhoneIfNeeded());

        // When show returns true, phone binding waits for that dialog's callback; otherwise it
        // runs right away.
        if (!mSafetyProtocolShown) {
            bindPhoneIfNeeded();
        }
    }

    /**
     * 是否需要绑定未成年手机号
     */
    private void bindPhoneIfNeeded() {
        // Nothing is shown unless minor mode is open.
        if (MinorAgeManager.getInstance().isMinorOpen()) {

            boolean bind = false;
            // Example: verifyType -2 gives bind true and -1 gives bind false; a value such as 0
            // returns before any dialog.
            switch (verifyType) {
                case -2:
                    bind = true;
                    break;
                case -1:
                    break;
                default:
                    return;
            }

            // Passed on together with bind so the teenager protocol dialog knows whether
            // verification is forced.
            boolean force = MinorAgeManager.getInstance().isMinorVerifyForced();
            TeenagerProtocolManager.getInstance().show(bind, force, getActivity(), null);
        }
    }

    private void updateBannerState(AppBarLayout appBarLayout, int verticalOffset) {
        HomeMakeFriendView makeFriendView = getMakeFriendView();
        if (makeFriendView != null) {
            //判断appbar展开/折叠，是否消耗banner
            int scopeHeight = appBarLayout.getMeasuredHeight() - 44 - makeFriendView.getAppbarOffsetHeight();
            if (Math.abs(verticalOffset) >= scopeHeight && appbarExpanded) {
                appbarExpanded = false;
                appbarCollapsed = true;
                makeFriendView.pauseHeader();
            } else if (Math.abs(verticalOffset) <= scopeHeight && appbarCollapsed) {
                appbarCollapsed = false;
                appbarExpanded = true;
                makeFriendView.resumeHeader();
            }
        }
    }

    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            // Identical offsets are dropped so repeated callbacks do no extra work.
            if (lastOffset != verticalOffset) {
                lastOffset = verticalOffset;
                updatePullRefreshEnable(verticalOffset);
                updateBannerState(appBarLayout, verticalOffset);
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (pullRefreshLayout != null) {
                // canScrollVertically(-1) is false only at the top of the list, so pull-to-refresh
                // is enabled only there; this is checked only when the scroll state changes.
                pullRefreshLayout.setPullRefreshEnable(!recyclerView.canScrollVertically(-1));
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private void updatePullRefreshEnable(int verticalOffset) {
        if (pullRefreshLayout != null) {
            // AppBarLayout reports 0 when fully expanded and a negative offset while collapsing,
            // so pull-to-refresh works only with the app bar fully expanded.
            if (verticalOffset < 0) {
                if (pullRefreshLayout != null) {
                    pullRefreshLayout.setPullRefreshEnable(false);
                }
            } else {
                if (pullRefreshLayout != null) {
                    pullRefreshLayout.setPullRefreshEnable(true);
                }
            }
        }
    }

    private HomeMakeFriendView getMakeFriendView() {
        // Returns null when tabViews is empty or index 0 is not a HomeMakeFriendView.
        return (tabViews.size() > 0 && tabViews.get(0) instanceof HomeMakeFriendView) ? (HomeMakeFriendView) tabViews.get(0) : null;
    }
}
