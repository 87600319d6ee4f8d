package com.quavatro.cyvozo.business.main.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.density.DensityUtils;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.text.InkeTextUtils;
import com.quavatro.cyvozo.business.imchat.event.IntChangeNotice;
import com.quavatro.cyvozo.business.main.channel.view.HomeHallChannelView;
import com.quavatro.cyvozo.business.main.city.event.HallCityChangeAreaEvent;
import com.quavatro.cyvozo.business.main.city.view.HomeHallCityView;
import com.quavatro.cyvozo.business.main.entity.HomeShareResultJsEntity;
import com.quavatro.cyvozo.business.main.event.BoundarySlideEvent;
import com.quavatro.cyvozo.business.main.event.EmptyEvent;
import com.quavatro.cyvozo.business.main.event.FlagEvent;
import com.quavatro.cyvozo.business.main.event.HallFollowMarkEvent;
import com.quavatro.cyvozo.business.main.taskcenter.TaskCenterSwitchManager;
import com.quavatro.cyvozo.business.main.operationPop.OperationPopApi;
import com.quavatro.cyvozo.business.main.operationPop.OperationPopCache;
import com.quavatro.cyvozo.business.main.operationPop.OperationPopManager;
import com.quavatro.cyvozo.business.main.operationPop.dialog.TabOperationDialog;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationDetailModel;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationPopModel;
import com.quavatro.cyvozo.business.main.operationPop.parser.JsonObjectParser;
import com.quavatro.cyvozo.business.main.presenter.HomeHallPresenter;
import com.quavatro.cyvozo.business.main.recommend.view.HomeHallRecView;
import com.quavatro.cyvozo.business.main.tabactivity.manager.TabActivityConfigCache;
import com.quavatro.cyvozo.business.main.tabactivity.view.HomeActivityView;
import com.quavatro.cyvozo.business.main.topbar.BadgePagerTitleView;
import com.quavatro.cyvozo.business.main.topbar.base.CommonNavigator;
import com.quavatro.cyvozo.business.main.topbar.base.PagerIndicator;
import com.quavatro.cyvozo.business.main.topbar.base.PagerTitleView;
import com.quavatro.cyvozo.business.main.topbar.base.IndicatorAdapter;
import com.quavatro.cyvozo.business.main.topbar.base.MagicIndicator;
import com.quavatro.cyvozo.business.main.topbar.helper.ViewPagerHelper;
import com.quavatro.cyvozo.business.main.topbar.indicator.AlonePagerIndicator;
import com.quavatro.cyvozo.business.main.topbar.simpleview.ColorTransitionPagerTitleView;
import com.quavatro.cyvozo.business.main.topbar.simpleview.SimplePagerTitleView;
import com.quavatro.cyvozo.business.main.ui.HallDialogManager;
import com.quavatro.cyvozo.business.main.ui.StatusBarAnimator;
import com.quavatro.cyvozo.business.main.ui.listener.HallTabView;
import com.quavatro.cyvozo.business.main.ui.view.BoundaryViewPager;
import com.quavatro.cyvozo.business.main.ui.view.HallShortVideoView;
import com.quavatro.cyvozo.business.main.ui.view.HomeFollowView;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.shortvideo.helper.ShortVideoSwitches;
import com.quavatro.cyvozo.business.shortvideo.helper.TipDialogs;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.skin.view.TabBarSkin;
import com.quavatro.cyvozo.business.tab.model.remote.LivePlayerManager;
import com.quavatro.cyvozo.business.user.visitor.annotation.LoginSource;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.GenderInterest;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeJsException;
import com.quavatro.cyvozo.h5container.api.InKeService;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;
import com.quavatro.cyvozo.mechanism.pagestack.PageStackAspect;
import com.quavatro.cyvozo.mechanism.event.PageTarget;
import com.quavatro.cyvozo.mechanism.event.PauseSignal;
import com.quavatro.cyvozo.mechanism.event.TabListEvent;
import com.quavatro.cyvozo.mechanism.event.TabSelectEvent;
import com.quavatro.cyvozo.mechanism.event.TypeInfo;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.UrlImageLoader;
import com.quavatro.cyvozo.mechanism.location.LocationHolder;
import com.quavatro.cyvozo.mechanism.log.LogSessionManager;
import com.quavatro.cyvozo.mechanism.permission.PermissionEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;
import com.quavatro.cyvozo.mechanism.tabsdk.TabPagerAdapter;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallPopView;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallSearch;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallTabVisit;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserMissionCenter;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * 大厅首页顶部tab＋recview
 */
public class HomeHallFragment extends CyvoZoBaseFragment implements View.OnClickListener, HallTabView {

    /*------------AspectJ start------------*/
    private static JoinPoint.StaticPart onActivityCreatedJoinPoint;

    private static JoinPoint.StaticPart changeTabHostDataJoinPoint;

    private static JoinPoint.StaticPart onClickMsgJoinPoint;

    private static JoinPoint.StaticPart onClickSearchJoinPoint;

    private static JoinPoint.StaticPart onHiddenChangedJoinPoint;

    private static JoinPoint.StaticPart onDestroyViewJoinPoint;

    private static JoinPoint.StaticPart onClickTaskCenterJoinPoint;

    static {
        initJoinPoints();
    }

    /**
     * Builds the static join-point descriptors once, when the class loads. Each one names a method
     * whose execution is reported to PageStackAspect or passed to VisitorAspect.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("HomeHallFragment.java", HomeHallFragment.class);

        onActivityCreatedJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onActivityCreated", "com.quavatro.cyvozo.business.main.ui.fragment.HomeHallFragment", "android.os.Bundle", "savedInstanceState", "", "void"), 253);

        changeTabHostDataJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "changeTabHostData", "com.quavatro.cyvozo.business.main.ui.fragment.HomeHallFragment", "", "", "", "void"), 650);

        onClickMsgJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "onClickMsg", "com.quavatro.cyvozo.business.main.ui.fragment.HomeHallFragment", "android.view.View", "view", "", "void"), 810);

        onClickSearchJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "onClickSearch", "com.quavatro.cyvozo.business.main.ui.fragment.HomeHallFragment", "android.view.View", "view", "", "void"), 820);

        onHiddenChangedJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onHiddenChanged", "com.quavatro.cyvozo.business.main.ui.fragment.HomeHallFragment", "boolean", "hidden", "", "void"), 1060);

        onDestroyViewJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onDestroyView", "com.quavatro.cyvozo.business.main.ui.fragment.HomeHallFragment", "", "", "", "void"), 1066);

        onClickTaskCenterJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "onClickTaskCenter", "com.quavatro.cyvozo.business.main.ui.fragment.HomeHallFragment", "android.view.View", "v", "", "void"), 1545);
    }
    /*------------AspectJ end------------*/

    public class PageChangeListener implements CommonNavigator.OnPageChangeListener {

        /*------------AspectJ start------------*/
        private static JoinPoint.StaticPart pageSelectedJoinPoint;

        static {
            initPointcuts();
        }

        /**
         * Same as initJoinPoints, but for onPageSelected of this listener.
         */
        private static void initPointcuts() {
            Factory factory = new Factory("HomeHallFragment.java", PageChangeListener.class);
            pageSelectedJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onPageSelected", "com.quavatro.cyvozo.business.main.ui.fragment.HomeHallFragment$PageChangeListener", "int", "position", "", "void"), 857);
        }
        /*------------AspectJ end------------*/

        public HomeHallFragment getHallFragment() {
            return HomeHallFragment.this;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any horizontal scroll brings the status bar back, so a bar hidden by
            // StatusBarAnimator is shown again during a tab swipe.
            StatusBarAnimator.getInstance().showStatusBar();
        }

        @Override
        public void onPageSelected(int position) {
            /*------------AspectJ start------------*/
            JoinPoint joinPoint = Factory.makeJP(pageSelectedJoinPoint, this, this, Conversions.intObject(position));
            // The body runs inside try so PageStackAspect hears about every selection, even one
            // that throws. The work inside runs only when position differs from lastSelectedPage.
            // That field is -2 after every setupViewPager, so the first selection on a new pager
            // always passes, and a repeat of the same position is ignored.
            try {
            /*------------AspectJ end------------*/

                if (lastSelectedPage != position) {
                    lastSelectedPage = position;
                    trackTabSelected(position);
                    // tabCategories and the pager share indexes, so position is used directly as
                    // an index into the tab list.
                    String tabKey = tabCategories.get(position).getTab_key();
                    LogSessionManager.getInstance().onTabChanged(tabKey);
                    // The log session and the popup cache both follow the key of the newly
                    // selected tab.
                    OperationPopCache.getInstance().setCurrentTabKey(tabKey);

                    EventBus.getDefault().post(new TabSelectEvent(tabCategories.get(position).getTab_key()));
                    // The new page is refreshed here only while the pager is idle, as after
                    // setCurrentItem(i, false). During a swipe, the IDLE branch of
                    // onPageScrollStateChanged refreshes it once the scroll settles.
                    if (pageScrollState == ViewPager.SCROLL_STATE_IDLE && tabPagerAdapter != null) {
                        tabPagerAdapter.selectTab(tabViewPager.getCurrentItem());
                    }

                    updateRefreshTime();
                    // Popups are looked up per tab, so a tab change cancels the running request
                    // and asks again for the new tab.
                    requestOperationWindow2();
                    // Live playback from the previous tab is stopped and the player reset before
                    // the new tab shows.
                    LivePlayerManager.getInstance().stop();
                    LivePlayerManager.getInstance().updatePreAction("4");
                    LivePlayerManager.getInstance().reset();
                    if (null != boundaryAction) {
                        updateTaskCenterIcon(taskCenterStatus);
                        setSearchIcons(false);
                        Observable.just(false).subscribe(boundaryAction);
                    }
                    CommonUtils.updateStatusBar(getActivity());
                    StatusBarAnimator.getInstance().showStatusBar();
                    refreshTabTitleColors();
                }

            /*------------AspectJ start------------*/
            } finally {
                PageStackAspect.getInstance().onHomeHallPageSelected(joinPoint);
            }
            /*------------AspectJ end------------*/
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Logger.info(logTag, new Object[]{"onPageScrollStateChanged: " + state});
            // pageScrollState is static, so every instance of this fragment shares one value.
            // onPageSelected reads it to tell a direct jump from a swipe.
            pageScrollState = state;
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    tabViewPager.getCurrentItem();
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // Titles are recoloured as soon as a drag or settle starts, so only the
                    // current tab keeps the selected colour.
                    refreshTabTitleColors();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    refreshTabTitleColors();
                    break;
                default:
                    break;
            }
            // When scrolling settles, the current page is refreshed only if it differs from the
            // page seen at the last idle. lastPageItem starts at -1, so the first idle always
            // refreshes.
            if (pageScrollState == ViewPager.SCROLL_STATE_IDLE && tabPagerAdapter != null) {
                int nt = tabViewPager.getCurrentItem();
                if (lastPageItem != nt) {
                    tabPagerAdapter.selectTab(nt);
                }
                lastPageItem = nt;
            }
        }
    }

    /**
     * 中间部分
     */
    private BoundaryViewPager tabViewPager;
    /**
     * 顶部导航
     */
    private MagicIndicator magicIndicator;
    public static int pageScrollState;

    /**
     * Title text size in sp, applied with COMPLEX_UNIT_SP in getTitleView.
     */
    private final int defaultTabSize = 21;
    /**
     * Each index is -1 while its tab is absent. refreshTabIndices resets all of them before every
     * rescan except selectedTabIndex, which keeps its last value when no tab is marked selected.
     */
    public int recommendTabIndex = -1;//随便看看的index
    public int selectedTabIndex = -1;
    public int videoTabIndex = -1;
    public int followTabIndex = -1;
    private int sameCityTabIndex = -1;
    /**
     * Both colours are resolved once per fragment instance from the application resources.
     */
    private final int normalTextColor = AppContextUtils.getResources().getColor(R.color.inke_color_127);  //只有顶部tab使用这个颜色
    private final int selectedTextColor = AppContextUtils.getResources().getColor(R.color.inke_color_100);

    private HomeHallPresenter hallPresenter = new HomeHallPresenter(this);

    private TabOperationDialog operationDialog; // 运营弹框

    private ArrayList<TabCategory> tabCategories; // 顶部的名称
    private ArrayList<TabPagerAdapter.PageSpec> pagers; // 中间的Fragment
    private TabPagerAdapter tabPagerAdapter;
    private CommonNavigator commonNavigator;
    /**
     * Set by setTabs. setupViewPager clears it only when a tab with this key exists; otherwise it
     * stays for the next rebuild.
     */
    private String pendingTabKey; // 待选中的tabKey

    /**
     * 顶部 总容器
     */
    private FrameLayout topTabContainer;

    //顶部指示线
    private AlonePagerIndicator lineIndicator;

    private long lastRefreshTime;

    private String fromSource; //区域选择跳转来源

    /**
     * 10dp in pixels. It is used both as the title padding and as the x shift of the follow tip.
     */
    private int tabPadding = DensityUtils.dp2px(AppContextUtils.getContext(), 10);

    private SimpleDraweeView taskCenterIcon; // 任务中心图标
    private SimpleDraweeView taskCenterNormalIcon; // 任务中心普通消息图标
    private ImageView searchIcon; // 搜索图标
    private ImageView msgIcon; // 消息图标
    private FrameLayout msgContainer; // 消息
    private FrameLayout taskCenterContainer; // 任务中心

    private TextView msgCountText;
    private View msgDot;
    private View rootView;
    private InKeH5Dialog h5Dialog;
    private Subscription operationSubscription;

    private Action1<Boolean> boundaryAction;

    private Subscription pendingSubscription;

    private TabBarSkin skinHelper;

    private CompositeSubscription compositeSubscription;

    private boolean isHidden = false;

    // 支持的tab类型
    private List<String> supportedTabIds = Arrays.asList(
            "video",
            "samecity",
            "recommend",
            "theme",
            "follow",
            "activity");

    private LocalCacheFactory.IntPreference hotTipPref;
    private LocalCacheFactory.CachePreference followTipPref;

    private static final String logTag = HomeHallFragment.class.getSimpleName();

    /**
     * Fallback tabs used when the presenter has none to show. The three arrays are read together
     * by index, so they must keep the same length and order.
     */
    private static final String[] tabTitles = {
            "关注", "直播", "动态"};

    private static final String[] tabKeys = {
            "GUANZHUA", "1C2076736E3D02B6", "00620180802KAG4L"};

    private static final String[] tabIds = {
            "follow", "recommend", "feed"};

    /**
     * Location starts only on the first initView of this instance, even if the view is created
     * again.
     */
    private boolean hallInitNeeded = true;

    private boolean pendingFirstShow = true;

    private int lastPageItem = -1;

    /**
     * -2 never equals a real position, so the first onPageSelected after a rebuild always does its
     * work.
     */
    private int lastSelectedPage = -2;

    public HomeHallFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_hall_no_scroll, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        /*------------AspectJ start------------*/
        JoinPoint joinPoint = Factory.makeJP(onActivityCreatedJoinPoint, this, this, savedInstanceState);
        // initView must run first: initData builds the pager into the views it looks up, and
        // setupTaskCenterSwitch toggles taskCenterContainer. The finally block reports to
        // PageStackAspect even if setup throws.
        try {
        /*------------AspectJ end------------*/

            super.onActivityCreated(savedInstanceState);
            initView();
            initData();
            setupTaskCenterSwitch(); // 检查任务中心开关是否开启

        /*------------AspectJ start------------*/
        } finally {
            PageStackAspect.getInstance().onHomeHallActivityCreated(joinPoint);
        }
        /*------------AspectJ end------------*/
    }

    protected void initView() {
        // Without a view nothing below runs, and every view field stays null.
        rootView = getView();
        if (rootView != null) {
            topTabContainer = (FrameLayout) rootView.findViewById(R.id.fl_container);
            adjustTopMargin();
            CommonUtils.updateStatusBar(getActivity());
            refreshTabs();
            if (null != hallPresenter && hallInitNeeded) {
                hallInitNeeded = false;
                hallPresenter.startLocation();
            }

            tabViewPager = (BoundaryViewPager) rootView.findViewById(R.id.pager);
            magicIndicator = (MagicIndicator) rootView.findViewById(R.id.indicator);

            taskCenterContainer = (FrameLayout) rootView.findViewById(R.id.main_hall_task_center_flyt);
            taskCenterIcon = (SimpleDraweeView) rootView.findViewById(R.id.main_hall_task_center_iv);
            taskCenterNormalIcon = (SimpleDraweeView) rootView.findViewById(R.id.main_hall_task_center_normal_iv);
            // The unread icon is loaded once here. updateTaskCenterIcon only switches which of the
            // two icons is visible.
            ImageLoader.loadImage(taskCenterNormalIcon, ResourceUtils.getResourceUri(R.drawable.hall_center_normal_unread_icon), ImageRequest.CacheChoice.DEFAULT);

            searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);
            msgContainer = (FrameLayout) rootView.findViewById(R.id.fl_msg);
            msgIcon = (ImageView) rootView.findViewById(R.id.fl_msg_imv);
            msgCountText = (TextView) rootView.findViewById(R.id.msg_num);
            msgDot = rootView.findViewById(R.id.msg_dot);

            searchIcon.setOnClickListener(this);
            msgContainer.setOnClickListener(this);
            // Task-center clicks do not pass through onClick. Their fast-click check is in
            // handleTaskCenterClick.
            taskCenterContainer.setOnClickListener(v -> onClickTaskCenter(v));

            // Arguments must be set on this fragment. A missing "from" leaves fromSource null, and
            // that null is later passed to DMGT.openHomeChoiceArea.
            fromSource = getArguments().getString("from");

            registerEventBus();
            skinHelper = new TabBarSkin();
            skinHelper.applySkin();

            tabViewPager.setOnSlideBoundaryListener(new BoundaryViewPager.OnSlideBoundaryListener() {
                @Override
                public void onBoundaryReached() {
                    Logger.info(logTag, new Object[]{"onRightBoundarySlide: "});
                    //打开侧边栏
                    EventBus.getDefault().post(new BoundarySlideEvent(0));
                }
            });
        }

    }

    /**
     * 增加刘海屏偏移值
     */
    private void adjustTopMargin() {
        // Moves the top tab bar below the status bar by adding the status bar height to its top
        // margin. The layout is inflated again in each onCreateView, so the height is added once
        // per layout. The view's params must be FrameLayout.LayoutParams.
        View rsTopTab = rootView.findViewById(R.id.hall_top_tab_container);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rsTopTab.getLayoutParams();
        layoutParams.topMargin += StatusBarUtils.getStatusBarHeight(getContext());
        rsTopTab.setLayoutParams(layoutParams);
    }

    protected void initData() {
        setupTabs();
    }

    /**
     * 获取并请求运营弹框
     */
    private void requestOperationWindow2() {
        // The earlier request or polling is cancelled first, so at most one popup subscription
        // exists. Visitors get none at all.
        cancelOperationRequest();
        //游客模式下运营弹框不显示
        if (UserManager.getInstance().isVisitor()) {
            return;
        }

        // The filters run when the response arrives, so the current tab is checked again at that
        // point. A pager position beyond tabCategories drops the response instead of indexing past
        // the list.
        operationSubscription = OperationPopManager.getInstance().fetchPopupsAndStartPolling(null)
                .filter(new Func1<JsonObjectParser<OperationPopModel>, Boolean>() {
                    @Override
                    public Boolean call(JsonObjectParser<OperationPopModel> rsp) {
                        return tabCategories != null
                                && tabViewPager != null && tabViewPager.getCurrentItem() < tabCategories.size();
                    }
                })
                .map(new Func1<JsonObjectParser<OperationPopModel>, OperationDetailModel>() {
                    @Override
                    public OperationDetailModel call(JsonObjectParser<OperationPopModel> rspOperationWindow) {
                        String currentKey = tabCategories.get(tabViewPager.getCurrentItem()).getTab_key();
                        return OperationPopManager.getInstance().getPopupForTab(currentKey);
                    }
                })
                .filter(new Func1<OperationDetailModel, Boolean>() {
                    // Only popups with content go on. They move to the main thread because
                    // operationAction builds dialogs.
                    @Override
                    public Boolean call(OperationDetailModel operationDetailModel) {
                        return operationDetailModel != null && operationDetailModel.getContent() != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(operationAction)
                .subscribe(new DefaultSubscriber("HomeHallFragment requestOperationWindow()"));
    }

    private void cancelOperationRequest() {
        // The reference is kept after unsubscribing; a second call just unsubscribes it again.
        if (operationSubscription != null) {
            operationSubscription.unsubscribe();
        }
    }

    protected void refreshTabs() {
        hallPresenter.refreshTabs(false);
    }

    private void setupTabs() {
        // Fresh lists on every initData, so a recreated view never sees the tabs or pages of the
        // previous one.
        tabCategories = new ArrayList<>();
        pagers = new ArrayList<>();
        recordTaskCenterDot();
        // Presenter tabs take priority. The hard-coded defaults are built only when it reports it
        // had none to show.
        boolean layoutSet = hallPresenter.showTabsIfAvailable();
        if (!layoutSet) {
            buildDefaultTabs();
        }
    }

    private void recordTaskCenterDot() {
        // Stores today as "year,month,day", with month counted from 1 and no zero padding.
        // checkTaskCenterDot parses the same three fields.
        Calendar calendar = Calendar.getInstance(); //当前时间
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String value = year + "," + month + "," + day;
        LocalCacheFactory.stringPreference("task_center_dot_second_action", (String) null).set(value);
    }

    private void onTabVisible() {
        // The refresh stamp and the hot tip apply only to the recommend tab, and only while the
        // fragment is not hidden.
        if (!isHidden && tabViewPager.getCurrentItem() == recommendTabIndex) {
            updateRefreshTime();
            hallPresenter.showHotTipIfNeeded();
        }
    }

    /**
     * 显示关注提示
     */
    private void showFollowTip() {
        // The tip is shown at most once, tracked by a stored flag that is set before showing. It
        // appears only when follow is the first tab.
        if (followTipPref == null) {
            followTipPref = LocalCacheFactory.booleanPreference("hall_top_follow_tip", false);
        }

        if (followTipPref.get() || followTabIndex != 0) {
            return;
        }

        followTipPref.set(true);
        // Posted so the title views exist and have a screen position before they are measured.
        commonNavigator.post(new Runnable() {
            @Override
            public void run() {
                final PagerTitleView titleView = commonNavigator.getPagerTitleView(0);
                if (titleView instanceof ViewGroup) {
                    View trigger = ((ViewGroup) titleView).findViewById(R.id.top_title_txt);
                    if (trigger != null) {
                        int[] loc = new int[2];
                        trigger.getLocationOnScreen(loc);
                        Activity act = getActivity();
                        if (act != null) {
                            String tip = AppContextUtils.getString(R.string.hall_follow_tip);
                            // Anchored below the title (TipPopup adds its height and position),
                            // at its screen x shifted right by the title padding.
                            TipDialogs.showTipPopupAt(act, trigger, tip, false, 0, R.layout.layout_hall_follow_tip, loc[0] + tabPadding, 0);

                        }
                    }
                }
            }
        });

    }

    private void buildDefaultTabs() {
        tabCategories.clear();
        for (int i = 0; i < tabTitles.length; i++) {
            // i counts positions in the fixed arrays, so 直播 carries selected = 1 even when the
            // visitor check drops 关注.
            boolean recommend = (i == 1);
            TabCategory c = new TabCategory(tabTitles[i], tabKeys[i], tabIds[i], recommend ? 1 : 0, 0L);
            // Visitors never get the follow tab, here or in setTabs.
            if ("follow".equals(c.getTab_id()) && UserManager.getInstance().isVisitor()) {
                continue;
            }
            tabCategories.add(c);
            if (recommend) {
                recommendTabIndex = tabCategories.size() - 1;
            }
        }
        buildPagerItems();
    }

    private void setupViewPager() {
        /**
         * 绑定viewpager
         */
        lineIndicator = null;
        // lineIndicator was cleared just above, so getIndicator builds a new one with one colour
        // per current tab. The adapter shares the pagers and tabCategories lists, which
        // buildPagerItems fills before this runs.
        tabPagerAdapter = new TabPagerAdapter(pagers, tabCategories);

        // Top padding is the tab bar height plus the status bar height, the space adjustTopMargin
        // gives the bar, so page content starts below it.
        float padding = getResources().getDimension(R.dimen.hall_toptab_height)
                + StatusBarUtils.getStatusBarHeight(getContext());
        tabPagerAdapter.setTopPadding(padding);

        tabViewPager.setAdapter(tabPagerAdapter);
        // Default page order of preference: the server-selected tab, then the video tab when the
        // position switch is on, then recommend.
        if (selectedTabIndex != -1) {
            tabPagerAdapter.setDefaultIndex(selectedTabIndex);
        } else if (ShortVideoSwitches.getInstance().isVideoTabPositionEnabled() && videoTabIndex != -1) {
            tabPagerAdapter.setDefaultIndex(videoTabIndex);
        } else if (recommendTabIndex != -1) {
            tabPagerAdapter.setDefaultIndex(recommendTabIndex);
        }

        lastSelectedPage = -2;//每次创建时重置
        /**
         * 设置顶部的indicator.
         */

        commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setOnPageChangeListener(new PageChangeListener());
        commonNavigator.setAdapter(new IndicatorAdapter() {
            @Override
            public int getCount() {
                return tabCategories == null ? 0 : tabCategories.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                final BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                final ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setPadding(tabPadding);
                simplePagerTitleView.setText(tabCategories.get(index) == null ? "" : tabCategories.get(index).getTab_title());
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTabSize);
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setNormalColor(normalTextColor);
                simplePagerTitleView.setSelectedColor(selectedTextColor);
                badgePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping any tab except recommend posts FlagEvent.
                        if (recommendTabIndex != index) {
                            EventBus.getDefault().post(new FlagEvent());
                        }
                        // Tapping the tab that is already current takes its page back to the top
                        // and refreshes it instead of switching.
                        if (index == tabViewPager.getCurrentItem()) {
                            tabPagerAdapter.reselectTab(index);
                            selectTab(index);
                        } else {
                            tabViewPager.setCurrentItem(index);
                        }
                        // Any badge icon on this title is removed once it is tapped.
                        badgePagerTitleView.setBadgeView(null, -2, -2);
                    }
                });
                badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
                badgePagerTitleView.setAutoCancelBadge(true);
                return badgePagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                ensureIndicator(context);
                return lineIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, tabViewPager);

        // A pending tab key overrides every index-based choice. If no tab matches, the index rules
        // below are skipped too, and the page set by setDefaultIndex stays.
        if (!TextUtils.isEmpty(pendingTabKey)) {
            int pos = -1;
            for (int i = 0; i < tabCategories.size(); i++) {
                TabCategory category = tabCategories.get(i);
                if (category.getTab_key().equals(pendingTabKey)) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                tabViewPager.setCurrentItem(pos, false);
                pendingTabKey = null;
            }
        } else if (selectedTabIndex != -1) {
            tabViewPager.setCurrentItem(selectedTabIndex, false);
        } else if (ShortVideoSwitches.getInstance().isVideoTabPositionEnabled() && videoTabIndex != -1) {
            tabViewPager.setCurrentItem(videoTabIndex, false);
        } else if (recommendTabIndex != -1) {
            tabViewPager.setCurrentItem(recommendTabIndex, false);
        }

        // Position 0 is tracked here directly; other start positions are left to onPageSelected.
        if (tabViewPager.getCurrentItem() == 0) {
            trackTabSelected(0);
        }

        //this should be invoked the first time
        EventBus.getDefault().post(new TabSelectEvent(tabCategories.get(tabViewPager.getCurrentItem()).getTab_key()));

        // The video tab's icon is offered once. The flag is set on the first build that has a
        // video tab, and the icon shows only if that tab is not already current.
        if (videoTabIndex != -1 && !ShortVideoFeedUtils.isFlagSet("PRE_HOME_VIDEO_TAB_SELECTED")) {
            ShortVideoFeedUtils.setFlag("PRE_HOME_VIDEO_TAB_SELECTED");
            if (tabViewPager.getCurrentItem() != videoTabIndex) {
                showTabIcon(videoTabIndex);
            }
        }

        // These follow-ups need the navigator's title views, so they run after the navigator is
        // attached.
        onTabVisible();
        showFollowTip();
        hallPresenter.updateUnreadNum();
    }

    private void ensureIndicator(Context context) {
        if (null == lineIndicator) {
            // Everything is in units of 2dp: the line is 4dp high and 30dp wide, has a 2dp corner
            // radius and sits 10dp lower.
            int padding = DensityUtils.dp2px(AppContextUtils.getContext(), 2);
            lineIndicator = new AlonePagerIndicator(context);
            lineIndicator.setLineHeight(padding * 2);
            lineIndicator.setLineWidth(padding * 15);
            lineIndicator.setRoundRadius(padding);
            lineIndicator.setYOffset(padding * 5);//线条往下偏移
            lineIndicator.setMode(2);
            lineIndicator.setColors(buildIndicatorColors());
        }
        // getIndicator returns the same view on each call. Detaching it first lets the navigator
        // add it again, since a view that has a parent cannot be added to another.
        ViewParent parent = lineIndicator.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(lineIndicator);
        }
    }

    private List<AlonePagerIndicator.ColorGradient> buildIndicatorColors() {
        // One gradient per tab. Start and end are both hall_top_bar_line_start, so the line is one
        // solid colour on every tab.
        List<AlonePagerIndicator.ColorGradient> colors = new ArrayList<>(tabCategories.size());
        for (int i = 0; i < tabCategories.size(); i++) {
            AlonePagerIndicator.ColorGradient colorGradient = new AlonePagerIndicator.ColorGradient(
                    AppContextUtils.getResources().getColor(R.color.hall_top_bar_line_start),  //线的颜色开始默认
                    AppContextUtils.getResources().getColor(R.color.hall_top_bar_line_start)); // end
            colors.add(colorGradient);
        }

        return colors;
    }

    private void showTabIcon(int index) {
        // Out-of-range indexes, including -1 for an absent tab, are ignored.
        if (CollectionUtils.isEmpty(tabCategories) || index < 0 || index >= tabCategories.size()) {
            return;
        }
        TabCategory c = tabCategories.get(index);
        if (c != null) {
            String icon = c.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                PagerTitleView titleView = commonNavigator.getPagerTitleView(index);
                if (titleView instanceof BadgePagerTitleView) {
                    // The icon is shown as a 20dp × 12dp badge on the title.
                    SimpleDraweeView iconView = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.simple_icon_layout, null);
                    UrlImageLoader.displayImage(icon, iconView);
                    ((BadgePagerTitleView) titleView).setBadgeView(iconView, DensityUtils.dp2px(getActivity(), 20), DensityUtils.dp2px(getActivity(), 12));
                }
            }
        }
    }

    protected void refreshTabIndices() {
        /*------------AspectJ start------------*/
        JoinPoint joinPoint = Factory.makeJP(changeTabHostDataJoinPoint, this, this);
        // Rescans tab ids into the index fields, then rebuilds the pages. The finally block
        // reports to PageStackAspect even on the early return for an empty list.
        try {
        /*------------AspectJ end------------*/

            //reset tab info
            followTabIndex = -1;
            recommendTabIndex = -1;
            videoTabIndex = -1;
            sameCityTabIndex = -1;
            // With no tabs the indexes stay -1 and the pager keeps its old pages, because
            // buildPagerItems is not reached.
            if (tabCategories == null || tabCategories.size() == 0)
                return;
            int count = tabCategories.size();
            for (int i = 0; i < count; i++) {
                // If several tabs are marked selected, the last one wins.
                if (tabCategories.get(i).getSelected() == 1) {
                    //show selected tab
                    selectedTabIndex = i;
                }
                String tabId = tabCategories.get(i).getTab_id();
                if ("recommend".equals(tabId)) {
                    // Recommend and video tabs fall back to their id as key, so key lookups and
                    // TAB_KEY extras are never empty for them.
                    if (TextUtils.isEmpty(tabCategories.get(i).getTab_key())) {
                        tabCategories.get(i).setTab_key("recommend");
                    }
                    recommendTabIndex = i;
                }
                if ("follow".equals(tabId)) {
                    followTabIndex = i;
                }
                if ("samecity".equals(tabId)) {
                    sameCityTabIndex = i;
                }
                if ("video".equals(tabId)) {
                    if (TextUtils.isEmpty(tabCategories.get(i).getTab_key())) {
                        tabCategories.get(i).setTab_key("video");
                    }
                    videoTabIndex = i;
                }
            }

            // The video position switch overrides the server's selected tab.
            if (ShortVideoSwitches.getInstance().isVideoTabPositionEnabled() && videoTabIndex != -1) {
                selectedTabIndex = videoTabIndex;
            }

            buildPagerItems();

            /*------------AspectJ start------------*/
        } finally {
            PageStackAspect.getInstance().onHomeHallTabChanged(joinPoint);
        }
        /*------------AspectJ end------------*/

    }

    protected void buildPagerItems() {
        // pagers is rebuilt in the same order as tabCategories, one page per tab, so both lists
        // share indexes.
        pagers.clear();
        int count = tabCategories.size();
        for (int i = 0; i < count; i++) {
            TabCategory c = tabCategories.get(i);
            String tabId = c.getTab_id();
            if ("recommend".equals(tabId)) {
                //直播页面
                ViewParam recVp = new ViewParam();
                Bundle bundle1 = new Bundle();
                bundle1.putString("TAB_KEY", c.getTab_key());
                recVp.extras = bundle1;
                pagers.add(new TabPagerAdapter.PageSpec(HomeHallRecView.class, recVp));
            } else if ("video".equals(tabId)) {
                //短视频
                ViewParam videoVP = new ViewParam();
                Bundle bundle4 = new Bundle();
                bundle4.putString("TAB_KEY", c.getTab_key());
                videoVP.extras = bundle4;
                pagers.add(new TabPagerAdapter.PageSpec(HallShortVideoView.class, videoVP));
            } else if ("follow".equals(tabId)) {
                //关注页面
                ViewParam discoverVP = new ViewParam();
                Bundle bundle2 = new Bundle();
                bundle2.putString("TAB_KEY", c.getTab_key());
                discoverVP.extras = bundle2;
                pagers.add(new TabPagerAdapter.PageSpec(HomeFollowView.class, discoverVP));
            } else if ("samecity".equals(tabId)) {
                // 同城页面
                ViewParam commonVP = new ViewParam();
                Bundle bundle3 = new Bundle();
                bundle3.putString("TAB_KEY", c.getTab_key());
                bundle3.putString("TAB_TITLE", c.getTab_title());
                commonVP.extras = bundle3;
                pagers.add(new TabPagerAdapter.PageSpec(HomeHallCityView.class, commonVP));
            } else if ("theme".equals(tabId)) {
                //主题页面
                ViewParam commonVP = new ViewParam();
                Bundle bundle3 = new Bundle();
                bundle3.putString("TAB_KEY", c.getTab_key());
                bundle3.putString("TAB_TITLE", c.getTab_title());
                commonVP.extras = bundle3;
                pagers.add(new TabPagerAdapter.PageSpec(HomeHallChannelView.class, commonVP));
            } else if ("activity".equals(tabId)) {
                //活动页面
                ViewParam commonVP = new ViewParam();
                Bundle bundle3 = new Bundle();
                String tabKey = tabCategories.get(i).getTab_key();
                bundle3.putString("TAB_KEY", tabKey);
                bundle3.putString("TAB_TITLE", c.getTab_title());
                commonVP.extras = bundle3;
                pagers.add(new TabPagerAdapter.PageSpec(HomeActivityView.class, commonVP));
                // An activity tab that has a key prefetches its config. The subscription is
                // collected so onDestroy can cancel it, and each rebuild adds another one.
                if (!TextUtils.isEmpty(tabKey)) {
                    Subscription sub = TabActivityConfigCache.getInstance().getConfig(tabKey)
                            .subscribe(new DefaultSubscriber("changeViewPagerData() req activity config"));
                    if (compositeSubscription == null) {
                        compositeSubscription = new CompositeSubscription();
                    }
                    compositeSubscription.add(sub);
                }
            } else {
                // Any other id lands here, with its key passed as the search keyword. setTabs
                // drops ids outside supportedTabIds, so only the default "feed" tab reaches this
                // branch.
                ViewParam commonVP = new ViewParam();
                Bundle bundle3 = new Bundle();
                bundle3.putString("search_keyword", c.getTab_key());
                commonVP.extras = bundle3;
                pagers.add(new TabPagerAdapter.PageSpec(HomeHallChannelView.class, commonVP));
            }
        }

        setupViewPager();
    }

    @Override
    public void clearTabList() {
        // Opens the IM chat contacts page with source "hall".
        DMGT.openIMChatContacts((Context) getActivity(), "hall", "0");
    }

    @Override
    public void onClick(View v) {
        // Fast repeat clicks on search or messages are ignored.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_search: {
                onClickSearch(v);
            }
            break;
            case R.id.fl_msg: {
                onClickMsg(v);
            }
            break;
            default:
                break;
        }
    }

    @LoginSource(source = "HALL_CHAT")
    private void onClickMsg(View v) {
        /*-AspectJ-start-手动添加-*/
        JoinPoint joinPoint = Factory.makeJP(onClickMsgJoinPoint, this, this, v);

        // The click work lives in the static handleMsgClick. VisitorAspect.aroundBlackList
        // receives it as a closure holding this fragment, the view and the join point.
        VisitorAspect visitorAspect = VisitorAspect.getInstance();
        visitorAspect.aroundBlackList(new HomeHallMsgClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final void handleMsgClick(HomeHallFragment homePage, View v, JoinPoint joinPoint) {
        // Nothing navigates here: it posts FlagEvent, resets the hall through the presenter and
        // tracks entry from "hall".
        EventBus.getDefault().post(new FlagEvent());
        homePage.hallPresenter.resetHall();

        TrackMessEnter trackMessEnter = new TrackMessEnter();
        trackMessEnter.enter = "hall";
        trackMessEnter.obj_uid = "";
        Trackers.getTracker().send(trackMessEnter);
    }

    @LoginSource(source = "HALL_SEARCH")
    private void onClickSearch(View v) {
        /*-AspectJ-start-手动添加-*/
        JoinPoint joinPoint = Factory.makeJP(onClickSearchJoinPoint, this, this, v);

        // Same closure pattern as onClickMsg; the work lives in handleSearchClick.
        VisitorAspect visitorAspect = VisitorAspect.getInstance();
        visitorAspect.aroundBlackList(new HomeHallSearchClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final void handleSearchClick(HomeHallFragment homePage, View v, JoinPoint joinPoint) {
        EventBus.getDefault().post(new FlagEvent());
        TrackHallSearch trackSearch = new TrackHallSearch();
        Trackers.sendTrackData(trackSearch);
        DMGT.openSearchFrom(homePage.getContext(), "", "hall");
    }

    public void setSearchIcons(boolean newUI) {
        if (newUI) {
            searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.dynamic_hall_top_search));
            msgIcon.setImageDrawable(getResources().getDrawable(R.drawable.dynamic_hall_top_msg));
        } else {
            searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.hall_top_search));
            msgIcon.setImageDrawable(getResources().getDrawable(R.drawable.hall_top_msg));
        }
    }

    private void cancelPendingSubscription() {
        if (null != pendingSubscription && !pendingSubscription.isUnsubscribed()) {
            pendingSubscription.unsubscribe();
            pendingSubscription = null;
        }
    }

    private void trackTabSelected(int position) {
        TrackHallTabVisit trackHallTabVisit = new TrackHallTabVisit();
        // position must be a valid index into tabCategories.
        String sTableKey = tabCategories.get(position).getTab_key();

        //根据不同的tableKey来获取配置
        if (!StringUtils.isBlank(sTableKey)) {
            // The key that tabKeys pairs with the 直播 default tab gets the stored area and gender
            // choices. When unset, area defaults to "0" and gender to 0.
            if (sTableKey.equals("1C2076736E3D02B6")) {
                //获取用户选择的大厅推荐的配置信息
                String areaData = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "0");
                int sexData = PreferenceManager.getInstance().getInt("CHOICE_SEX_ZIP", 0);

                trackHallTabVisit.gender = String.valueOf(sexData);
                trackHallTabVisit.city = areaData;
            }

            // For this key, gender is read from the nearby selection, default 3, and mapped
            // through GenderInterest before tracking.
            if (sTableKey.equals("FUJINABCD")) {
                int sexData = PreferenceManager.getInstance().getInt("select_nearby_gener", 3);

                trackHallTabVisit.gender = String.valueOf(GenderInterest.toInterest(sexData));
            }
        }

        trackHallTabVisit.tab_key = sTableKey;
        Trackers.sendTrackData(trackHallTabVisit);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reselect-on-layout is off while paused; onResume turns it back on.
        if (null != commonNavigator) {
            commonNavigator.setReselectWhenLayout(false);
        }
        if (null != tabPagerAdapter) {
            tabPagerAdapter.pauseAll();
        }
        // Popup polling stops while paused, and onResume requests it again.
        cancelOperationRequest();
        if (hallPresenter != null) {
            hallPresenter.refreshTitleData(tabCategories, supportedTabIds);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != commonNavigator) {
            commonNavigator.setReselectWhenLayout(true);
        }
        // Only the current page is resumed, and only when MainView.currentTab is 1.
        if (null != tabPagerAdapter && null != tabViewPager && MainView.currentTab == 1) {
            tabPagerAdapter.resumeTab(tabViewPager.getCurrentItem());
        }

        // The bounds check guards against a pager position beyond a shortened tab list.
        if (null != tabViewPager && null != tabCategories && tabViewPager.getCurrentItem() < tabCategories.size()) {
            LogSessionManager.getInstance().onTabChanged(tabCategories.get(tabViewPager.getCurrentItem()).getTab_key());
            OperationPopCache.getInstance().setCurrentTabKey(tabCategories.get(tabViewPager.getCurrentItem()).getTab_key());
        }

        OperationPopManager.getInstance().initTabStates(tabCategories);
        requestOperationWindow2();
        checkTaskCenterDot();
        if (null != boundaryAction && MainView.currentTab == 0) {
            Observable.just(false).subscribe(boundaryAction);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        /*------------AspectJ start------------*/
        JoinPoint joinPoint = Factory.makeJP(onHiddenChangedJoinPoint, this, this, Conversions.booleanObject(hidden));
        try {
        /*------------AspectJ end------------*/

            isHidden = hidden;
            // isHidden is stored first; onTabVisible reads it.
            super.onHiddenChanged(hidden);

        /*------------AspectJ start------------*/
        } finally {
            PageStackAspect.getInstance().onHomeHallHiddenChanged(joinPoint);
        }
        /*------------AspectJ end------------*/
    }

    @Override
    public void onDestroyView() {
        /*------------AspectJ start------------*/
        JoinPoint joinPoint = Factory.makeJP(onDestroyViewJoinPoint, this, this);
        try {
        /*------------AspectJ end------------*/

            super.onDestroyView();

        /*------------AspectJ start------------*/
        } finally {
            PageStackAspect.getInstance().onHomeHallDestroyView(joinPoint);
        }
        /*------------AspectJ end------------*/
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        unregisterEventBus();
        cancelOperationRequest();
        // Per-tab popup state is saved after polling has been cancelled.
        OperationPopManager.getInstance().saveTabPopups();
        skinHelper.release();
        skinHelper = null;
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
            compositeSubscription = null;
        }
        cancelPendingSubscription();
    }

    @Override
    public void showTab(int num) {
        // A negative count shows only the dot, a positive count shows the number, and zero hides
        // both. Counts above 99 show sixin_unread_more instead: 42 shows "42", 150 shows that
        // string.
        if (num < 0) {
            msgDot.setVisibility(View.VISIBLE);
            msgCountText.setVisibility(View.GONE);
        } else if (num > 0) {
            msgDot.setVisibility(View.GONE);
            msgCountText.setVisibility(View.VISIBLE);
        } else {
            msgDot.setVisibility(View.GONE);
            msgCountText.setVisibility(View.GONE);
        }
        if (num > 0) {
            msgCountText.setText(num <= 99 ? String.valueOf(num) : getResources().getString(R.string.sixin_unread_more));
        }

    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    private void releaseResources() {
    }

    @Override
    public void showLoading() {

    }

    /**
     * Named tabs are switched without animation and then refreshed; a tab whose index is -1 is
     * ignored. Unknown page codes only switch, without a refresh, using the same
     * video-then-recommend order as setupViewPager.
     */
    public void onEventMainThread(PageTarget gotoHallHotEvent) {
        if (gotoHallHotEvent != null && tabViewPager != null) {

            int lastIndex = tabViewPager.getCurrentItem();
            switch (gotoHallHotEvent.page) {
                case 1:  //直播
                    if (recommendTabIndex != -1) {
                        tabViewPager.setCurrentItem(recommendTabIndex, false);
                        selectTab(recommendTabIndex);
                    }
                    break;
                case 0:  //关注
                    if (followTabIndex != -1) {
                        tabViewPager.setCurrentItem(followTabIndex, false);
                        selectTab(followTabIndex);
                    }
                    break;
                case 3:  //刷新
                    // Refreshes the page that was current when the event arrived, without
                    // switching.
                    selectTab(lastIndex);
                    break;
                case 17:  //视频
                    if (videoTabIndex != -1) {
                        tabViewPager.setCurrentItem(videoTabIndex, false);
                        selectTab(videoTabIndex);
                    }
                    break;
                case 6: //选择活动分类
                    selectTabByKey(gotoHallHotEvent.category);
                    break;
                default:
                    if (ShortVideoSwitches.getInstance().isVideoTabPositionEnabled() && videoTabIndex != -1) {
                        tabViewPager.setCurrentItem(videoTabIndex, false);
                    } else if (recommendTabIndex != -1) {
                        tabViewPager.setCurrentItem(recommendTabIndex, false);
                    }
                    break;
            }
        }
    }

    /**
     * 刷新指定位置的Tab
     */
    private void selectTab(int index) {
        // A null tab view is ignored.
        final BaseTabView tabView = tabPagerAdapter.getTabView(index);
        if (tabView != null) {
            tabView.refresh();
        }
    }

    private void selectTabByKey(String key) {
        // An empty key does nothing. A key with no matching tab is marked read by the presenter
        // instead of being selected.
        if (!TextUtils.isEmpty(key)) {
            boolean hasTab = false;
            int size = tabCategories.size();
            for (int i = 0; i < size; i++) {
                String tabKey = tabCategories.get(i).getTab_key();
                if (!TextUtils.isEmpty(tabKey)
                        && tabKey.equals(key)) {
                    hasTab = true;
                    tabViewPager.setCurrentItem(i, false);
                    break;
                }
            }
            if (!hasTab) {
                hallPresenter.markTabRead(key);
            }
        }
    }

    public void onEventMainThread(HallFollowMarkEvent event) {
        if (event != null) {
            if (hotTipPref == null) {
                hotTipPref = LocalCacheFactory.intPreference("hall_top_follow_mark", 0);
            }

            int preTime = hotTipPref.get();
            // Time is counted in minutes since the epoch. 10080 minutes is 7 × 24 × 60, one week,
            // so the follow icon shows at most once a week. The stored default of 0 means the
            // first event always shows it.
            int nowTime = (int) (System.currentTimeMillis() / 1000 / 60);
            if (nowTime - preTime >= 10080) {
                hotTipPref.set(nowTime);
                showTabIcon(followTabIndex);
            }
        }
    }

    public void onEventMainThread(EmptyEvent event) {

        requestOperationWindow2();
    }

    /**
     * Does nothing when the fragment is unavailable. Otherwise it opens the area chooser with
     * fromSource and records has_show_hot_tip.
     */
    private void showHotTipOnce() {
        if (ClickUtils.isFragmentUnavailable(this))
            return;
        DMGT.openHomeChoiceArea(getContext(), fromSource);
        PreferenceManager.getInstance().putBoolean("has_show_hot_tip", true);
        PreferenceManager.getInstance().commit();
    }

    @Override
    public void setTabs(ArrayList<TabCategory> titles, String tabkey) {
        // A null or empty list leaves the current tabs untouched.
        if (titles == null || titles.size() == 0) {
            return;
        }

        tabCategories.clear();

        pendingTabKey = tabkey;
        // Offline times are compared in seconds; a tab is kept only while its offline time is
        // still in the future.
        long systemTime = System.currentTimeMillis() / 1000L;

        // Order is kept. Null entries, unsupported ids and, for visitors, the follow tab are
        // dropped.
        for (TabCategory f : titles) {
            if (null != f && f.getOffline_time() > systemTime) {
                //supportedTabIds用于过滤不支持的
                if (!supportedTabIds.contains(f.getTab_id())) {
                    continue;
                }
                if ("follow".equals(f.getTab_id()) && UserManager.getInstance().isVisitor()) {
                    continue;
                }
                tabCategories.add(f);
            }
        }

        // If every tab was filtered out, refreshTabIndices returns early and the pager is not
        // rebuilt.
        refreshTabIndices();
        OperationPopManager.getInstance().initTabStates(tabCategories);
    }

    @Override
    public void showError() {
        // Permissions are requested only for logged-in users, with request code 100.
        if (getActivity() != null && UserManager.getInstance().isLoggedIn()) {
            InkePermission.requestPermissions(getActivity(),
                    AppContextUtils.getString(R.string.apply_for_permission),
                    100,
                    PermissionHelper.permissions);
        }
    }

    public void showOperationDialog(OperationDetailModel result) {
        // HallDialogManager allows one hall dialog at a time. The showing flag is set before show
        // and cleared on dismiss.
        if (HallDialogManager.getInstance().canShowDialog() && null != getActivity()) {
            operationDialog = new TabOperationDialog(getActivity(), result);
            HallDialogManager.getInstance().setDialogShowing(true);
            operationDialog.setOnDismissListener(dialog -> HallDialogManager.getInstance().setDialogShowing(false));
            operationDialog.show();
        }
    }

    public void showOperationH5Dialog(OperationDetailModel result) {
        if (HallDialogManager.getInstance().canShowDialog() && result != null && result.getContent() != null) {
            // An earlier H5 popup that is still showing is dismissed before the new one.
            if (h5Dialog != null && h5Dialog.isShowing()) {
                h5Dialog.dismiss();
            }

            HallDialogManager.getInstance().setDialogShowing(true);
            InKeH5DialogParams params = hallPresenter.buildOperationDialogParams(result);
            params.setDelayShow(true);
            InKeH5Service service = InKeService.getInstance().getInKeH5Service();
            // A failed handler registration is logged, and the dialog is still shown.
            try {
                service.registerH5Handler("open_page", new OperationOpenCallback(result));
            } catch (InKeJsException e) {
                Log.e(logTag, e.getMessage());
                e.printStackTrace();
            }

            try {
                service.registerH5Handler("close_page", new OperationCloseCallback(result));
            } catch (InKeJsException e) {
                Log.e(logTag, e.getMessage());
                e.printStackTrace();
            }

            h5Dialog = service.showInKeH5Dialog(getContext(), params);
            if (h5Dialog != null) {
                // Every dismissal clears the showing flag and reports the popup as clicked.
                h5Dialog.setDismissListener(() -> {
                    HallDialogManager.getInstance().setDialogShowing(false);
                    OperationPopApi.reportPopupClicked(result.getId(), null)
                            .subscribe(new DefaultSubscriber(logTag + " clickOperationWindow showWebViewWindow"));
                });
            }
        }
    }

    public void updateRefreshTime() {
        // Applies only on the recommend tab. The stamp moves only when more than 200 ms have
        // passed since the last one.
        if (null != tabViewPager && tabViewPager.getCurrentItem() == recommendTabIndex) {
            long timeNow = System.currentTimeMillis();
            if (timeNow - lastRefreshTime > 200) {
                lastRefreshTime = System.currentTimeMillis();
            }
        }
    }

    public void onEventMainThread(PauseSignal pauseSignal) {
        if (hallPresenter != null) {
            hallPresenter.markTabRead("-1");
        }
    }

    public void onEventMainThread(TabListEvent tabList) {
        if (tabList != null && tabList.tabs != null && hallPresenter != null) {
            hallPresenter.updateTitleTabs(tabList.tabs, tabList.key);
        }
    }

    public void onEventMainThread(PermissionEvent permissionEvent) {
        hallPresenter.onPermissionEvent(permissionEvent);
        hallPresenter.stopLocation();
    }

    public void onEventMainThread(LocationHolder event) {
        hallPresenter.releaseLocation();
    }

    public String getCurrentTabKey() {
        // Returns "" when there are no tabs or the pager position is past the end of the list.
        // tabViewPager must be set whenever tabCategories is non-empty.
        return tabCategories != null && !tabCategories.isEmpty()
                && tabViewPager.getCurrentItem() <= tabCategories.size() - 1
                ? tabCategories.get(tabViewPager.getCurrentItem()).getTab_key() : "";
    }

    public void onEventMainThread(TypeInfo typeInfo) {
        showHotTipOnce();
    }

    //选择同城后需要刷新
    public void onEventMainThread(final HallCityChangeAreaEvent areaEvent) {
        // Ignored when there is no same-city tab, no area code or name, or no indicator yet.
        if (sameCityTabIndex < 0) {
            return;
        }
        if (areaEvent == null || InkeTextUtils.isEmpty(areaEvent.areaZip)) {
            return;
        }
        if (InkeTextUtils.isEmpty(areaEvent.areaName)) {
            return;
        }
        if (null == magicIndicator) {
            return;
        }
        TabCategory temp = tabCategories.get(sameCityTabIndex);
        if (temp == null) {
            return;
        }
        // The tab at sameCityTabIndex must still be the samecity tab; an index left over from an
        // older list is ignored.
        if (!"samecity".equals(temp.getTab_id())) {
            return;
        }
        // Key and title are replaced in place, and the visible title text is updated directly
        // without rebuilding the pager.
        temp.setTab_key(areaEvent.areaZip);
        temp.setTab_title(areaEvent.areaName);
        tabCategories.set(sameCityTabIndex, temp);

        PagerTitleView tabView = commonNavigator.getPagerTitleView(sameCityTabIndex);
        if (tabView instanceof ViewGroup) {
            View view = ((ViewGroup) tabView).findViewById(R.id.top_title_txt);
            if (view instanceof SimplePagerTitleView) {
                ((SimplePagerTitleView) view).setText(areaEvent.areaName);
            }
        }

        TrackHallTabVisit track = new TrackHallTabVisit();
        // The area code goes into both tab_key and city; gender is left empty.
        track.tab_key = areaEvent.areaZip;
        track.city = areaEvent.areaZip;
        track.gender = "";
        Trackers.sendTrackData(track);
    }

    /**
     * 监控私信变化
     */
    public void onEventMainThread(IntChangeNotice event) {
        if (event != null) {
            switch (event.changeType) {
                case 1: {
                    // Only change type 1 refreshes the unread count.
                    hallPresenter.updateUnreadNum();
                }
                break;
                default:
                    break;
            }
        }

    }

    private void refreshTabTitleColors() {
        if (commonNavigator != null) {
            // Resets every title except the current one to normalTextColor. The current title's
            // colour is left to ColorTransitionPagerTitleView.
            int count = commonNavigator.getAdapter().getCount();
            int currentItem = tabViewPager.getCurrentItem();
            for (int i = 0; i < count; i++) {
                PagerTitleView tabView = commonNavigator.getPagerTitleView(i);
                if (tabView instanceof ViewGroup) {
                    View view = ((ViewGroup) tabView).findViewById(R.id.top_title_txt);
                    if (view instanceof SimplePagerTitleView) {
                        SimplePagerTitleView pagerTitleView = (SimplePagerTitleView) view;
                        if (i != currentItem) {
                            pagerTitleView.setTextColor(normalTextColor);
                            pagerTitleView.setNormalColor(normalTextColor);
                        }
                    }
                }
            }
        }
    }

    /**
     * 0 shows the normal task-center icon; any other value shows the unread one (see
     * updateTaskCenterIcon).
     */
    private int taskCenterStatus;

    private void setupTaskCenterSwitch() {
        TaskCenterSwitchManager homeHallHelper = new TaskCenterSwitchManager();
        homeHallHelper.checkTaskCenterSwitch(isSwitch -> {
            // Shown only when the switch is on and the screen is at least 400 dpi.
            if (isSwitch && AppContextUtils.getContext().getResources().getDisplayMetrics().densityDpi >= 400) {
                taskCenterContainer.setVisibility(View.VISIBLE);
            } else {
                taskCenterContainer.setVisibility(View.GONE);
            }
        });
    }

    static final void handleTaskCenterClick(HomeHallFragment homePage, View v, JoinPoint joinPoint) {
        // This path does its own fast-click check because it does not pass through onClick.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        homePage.openTaskCenter();
    }

    @LoginSource(source = "HALL_TASK_CENTER")
    private void onClickTaskCenter(View v) {
        /*-AspectJ-start-手动添加-*/
        JoinPoint joinPoint = Factory.makeJP(onClickTaskCenterJoinPoint, this, this, v);

        VisitorAspect visitorAspect = VisitorAspect.getInstance();
        visitorAspect.aroundBlackList(new HomeHallTaskCenterClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    private void openTaskCenter() {
        UrlRouter.openLink(getContext(), "blive://pname=rn&moduleName=TaskCenter&from=user", this.getClass().getName());
        // Opening the task center clears the unread state.
        taskCenterStatus = 0;
        updateTaskCenterIcon(taskCenterStatus);

        TrackUserMissionCenter mission = new TrackUserMissionCenter();
        mission.enter = "hall";
        Trackers.sendTrackData(mission);
    }

    public void onEventMainThread(PushModel pushModel) {
        if (null == pushModel) {
            // A null push resets the icon to the normal state.
            taskCenterStatus = 0;
        } else {
            taskCenterStatus = pushModel.status;
        }
        updateTaskCenterIcon(taskCenterStatus);
    }

    private void updateTaskCenterIcon(int taskCenterStatus) {
        if (0 == taskCenterStatus) {
            taskCenterIcon.setVisibility(View.VISIBLE);
            taskCenterNormalIcon.setVisibility(View.GONE);
            taskCenterIcon.setImageDrawable(getResources().getDrawable(R.drawable.hall_center_normal_icon));
        }else {
            taskCenterNormalIcon.setVisibility(View.VISIBLE);
            taskCenterIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 检查小红点状态
     */
    private void checkTaskCenterDot() {
        try {
            // Reads the "year,month,day" value written by recordTaskCenterDot. A missing value, a
            // count other than three fields or a non-numeric field leaves the icon unchanged;
            // parse errors end in the catch.
            String secondAction = LocalCacheFactory.stringPreference("task_center_dot_second_action", (String) null).get();
            if (TextUtils.isEmpty(secondAction)) {
                return;
            }
            String[] time;
            if (secondAction.split(",").length == 3) {
                time = secondAction.split(",");
            } else {
                return;
            }
            String year = time[0];
            String month = time[1];
            String day = time[2];

            Calendar calendar = Calendar.getInstance(); //当前时间
            // Both dates are built the same way, with month counted from 1. The icon turns unread
            // only when today is later than the stored date.
            Date now = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            Date oldDate = new Date(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
            if (now.after(oldDate)) {
                taskCenterStatus = 1;
                updateTaskCenterIcon(taskCenterStatus);
            }
        } catch (Exception e) {
            return;
        }
    }

    private class OperationOpenCallback implements InKeH5Service.InKeJsNativeRespCallback {
        private OperationDetailModel operationModel;

        OperationOpenCallback(OperationDetailModel model) {
            this.operationModel = model;
        }

        @Override
        public void response(Object result, InKeH5Service.InKeJsResponseCallback responseCallback) {
            // Opens the url from the page's JSON reply in the in-app web activity. A null reply, a
            // missing model or an empty url does nothing.
            if (result == null || operationModel == null) {
                return;
            } else {
                String jsonStr = result.toString();
                HomeShareResultJsEntity entityResult = JsonUtils.fromJson(jsonStr, HomeShareResultJsEntity.class);
                if (entityResult != null && !TextUtils.isEmpty(entityResult.url)) {
                    WebKitParam webKitParam = new WebKitParam(entityResult.url);
                    InKeWebActivity.openLink(getContext(), webKitParam);
                    return;
                }
            }
        }
    }

    private class OperationCloseCallback implements InKeH5Service.InKeJsNativeRespCallback {

        private OperationDetailModel operationModel;

        OperationCloseCallback(OperationDetailModel model) {
            operationModel = model;
        }

        @Override
        public void response(Object result, InKeH5Service.InKeJsResponseCallback responseCallback) {
            // A close_page call from the page dismisses the current H5 popup; its dismiss listener
            // then clears the showing flag.
            if (h5Dialog != null) {
                h5Dialog.dismiss();
            }
        }
    }

    private Action1<OperationDetailModel> operationAction = new Action1<OperationDetailModel>() {
        @Override
        public void call(OperationDetailModel result) {
            handleOperation(result);
        }

        public void handleOperation(OperationDetailModel result) {
            // Type "web" opens the H5 popup and anything else opens the native dialog. Both are
            // tracked by popup id.
            if (!TextUtils.isEmpty(result.getType()) && "web".equals(result.getType())) {
                showOperationH5Dialog(result);
            } else {
                showOperationDialog(result);
            }
            TrackHallPopView track = new TrackHallPopView();
            track.id = result.getId();
            Trackers.sendTrackData(track);
        }
    };
}
