/*
 * Topic detail screen: a collapsing header for the topic, two feed tabs (hot, then latest) in a
 * ViewPager, pull-to-refresh, a join button and a no-network fallback. init reads the topic from
 * the view param and finishes the activity when the id is empty. Otherwise it wires the views,
 * chooses content or no-network from connectivity, and builds the tabs. The app bar offset and the
 * current tab together decide whether pull-to-refresh is enabled. Topic data arrives over EventBus
 * as TopicDetailTabData and is applied only when it carries the current tab's key, and
 * refreshPending decides whether a new topic replaces the one already bound. Clicks pass through
 * RoomVisitorAspect to handleClick.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.ShortVideoLauncher;
import com.quavatro.cyvozo.business.shortvideo.callback.ResultCallback;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicDetailEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.phonebind.PhoneBindManager;
import com.quavatro.cyvozo.business.shortvideo.phonebind.ShortVideoPhoneBindDialog;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.event.TopicDetailRefreshEvent;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.event.TopicDetailSelectEvent;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.event.TopicDetailTabData;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.event.TopicTabKeyHolder;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.entity.TopSpecialMenEntity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.TopicDetailActivity;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.tabsdk.MainTabs;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;
import com.quavatro.cyvozo.mechanism.tabsdk.TabPagerAdapter;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedTopicDetail;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedTopicRecord;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TopicDetailView extends CyvoZoBaseView implements View.OnClickListener, ViewParamReceiver, MainTabs.OnPageChangeListener, MainTabs.OnTabClickListener {
    private String topicId;
    private boolean isTopic;
    private String topicName;
    private String enterFrom;
    private TopicDetailActivity.Param param;
    private View headerView;
    private TopicHeaderViewHolder headerController;
    private ViewPager viewPager;
    /**
     * Last ViewPager scroll state. onPageSelected selects a tab right away only while this is
     * idle.
     */
    private int scrollState;
    /**
     * 0 means fully expanded, 1 fully collapsed and 2 in between. It starts at 0, so the first
     * expanded callback changes nothing.
     */
    private int offsetState;
    /**
     * Page last handed to selectTab. It lets the idle handler skip selecting the same page twice.
     */
    private int lastPagePosition;
    /**
     * Tab to open first; -1 means none, and tab 0 is used instead.
     */
    private int pendingTabIndex = -1;
    /**
     * Set to 1 by initTabs, which is the TopicLatestFeedView page. TopicDetailSelectEvent jumps
     * here.
     */
    private int latestTabIndex = -1;
    private android.support.design.widget.CollapsingToolbarLayout collapsingToolbarLayout;
    private TextView titleView;
    private android.support.design.widget.AppBarLayout appBarLayout;
    private ImageView backButton;
    private ImageView shareButton;
    private View noNetworkContainer;
    private MainTabs tabs;
    private ArrayList<TabCategory> tabCategories;
    private ArrayList<TabPagerAdapter.PageSpec> tabItems;
    private TabPagerAdapter tabPagerAdapter;
    private android.support.v4.widget.SwipeRefreshLayout swipeRefreshLayout;
    private View joinButton;
    private View joinContainer;
    private TopicEntity topic;
    /**
     * When true, the next onTopicLoaded rebinds the header even though a topic is already held. It
     * is set by swipe refresh, onStart and a topic change, and cleared by a load or an error.
     */
    private boolean refreshPending = false;
    /**
     * The first matching TopicDetailTabData also calls onShow on the current feed tab. It is reset
     * when the topic changes.
     */
    private boolean firstEvent = true;

    public TopicDetailView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        // The param must be read first. Without a topic id nothing is inflated and the activity
        // finishes, so every view field stays null.
        loadParam();
        if (StringUtils.isEmpty((CharSequence) topicId)) {
            ((Activity) getContext()).finish();
        } else {
            setContentView(R.layout.topic_detail);
            headerView = findViewById(R.id.topic_detail_header_view);
            headerController = new TopicHeaderViewHolder(headerView, isTopic);
            backButton = (ImageView) findViewById(R.id.topic_detail_back);
            shareButton = (ImageView) findViewById(R.id.topic_detail_share_btn);
            shareButton.setOnClickListener(this);
            titleView = (TextView) findViewById(R.id.topic_detail_title);
            tabs = (MainTabs) findViewById(R.id.tabs);
            appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
            backButton.setSelected(false);
            shareButton.setSelected(false);
            collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    // i is the app bar's vertical offset: 0 when fully expanded, down to
                    // -getTotalScrollRange() when collapsed. Each branch acts only when
                    // offsetState changes.
                    if (i == 0) {
                        if (offsetState != 0) {
                            offsetState = 0;
                            titleView.setVisibility(View.GONE);
                            // Back to expanded: header playback resumes after 200 ms, and refresh
                            // is re-enabled only if the current feed list is at its top.
                            headerController.postPlay(200L);
                            updateRefreshEnabled();
                            backButton.setSelected(false);
                            shareButton.setSelected(false);
                        }
                    } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                        if (offsetState != 1) {
                            titleView.setVisibility(View.VISIBLE);
                            offsetState = 1;
                            headerController.pause();
                            swipeRefreshLayout.setEnabled(false);
                            backButton.setSelected(true);
                            shareButton.setSelected(true);
                        }
                    } else {
                        if (offsetState != 2) {
                            // The title is shown only while collapsed, so it is hidden when
                            // leaving state 1.
                            if (offsetState == 1) {
                                titleView.setVisibility(View.GONE);
                            }
                            offsetState = 2;
                            swipeRefreshLayout.setEnabled(false);
                            backButton.setSelected(false);
                            shareButton.setSelected(false);
                        }
                    }
                }
            });
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            // The spinner scales in and moves from -20 px to 200 px.
            swipeRefreshLayout.setProgressViewOffset(true, -20, 200);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Only the visible tab reloads. refreshPending is set only when that tab
                    // exists, so the next loaded topic rebinds the header.
                    BaseTabView tabView = tabPagerAdapter.getTabView(viewPager.getCurrentItem());
                    if (tabView != null) {
                        tabView.refresh();
                        refreshPending = true;
                    }
                }
            });
            titleView.setVisibility(View.GONE);
            backButton.setOnClickListener(this);
            viewPager = (ViewPager) findViewById(R.id.pager);
            noNetworkContainer = findViewById(R.id.no_network_container);
            View noNetWorkBack = findViewById(R.id.no_network_back);
            noNetWorkBack.setOnClickListener(new NoNetworkBackClickListener(this));

            joinButton = findViewById(R.id.topic_join_button);
            joinContainer = findViewById(R.id.topic_join_container);
            joinContainer.setOnClickListener(this);


            // Android 4.4: reserve the status bar height in the no-network header
            if(android.os.Build.VERSION.SDK_INT ==  Build.VERSION_CODES.KITKAT||android.os.Build.VERSION.SDK_INT ==  Build.VERSION_CODES.KITKAT_WATCH) {
                View noNetWorkHeaderView = noNetworkContainer.findViewById(R.id.no_network_status_bar_space);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)noNetWorkHeaderView.getLayoutParams();
                layoutParams.height = getStatusBarHeight();
            }
            // initTabCategories must run before refreshTitle, because refreshTitle calls initTabs,
            // which reads tabCategories.
            updateNetworkState();
            initTabCategories();
            refreshTitle();
        }

    }

    /**
     * Pull-to-refresh is enabled only when the current page is an AbstractTopicFeedView whose list
     * is at its top. A null tab or any other tab disables it.
     */
    private void updateRefreshEnabled() {
        BaseTabView tab = tabPagerAdapter.getTabView(viewPager.getCurrentItem());
        boolean enabled = false;
        if (tab instanceof AbstractTopicFeedView) {
            AbstractTopicFeedView topicFeedView = (AbstractTopicFeedView) tab;
            enabled = topicFeedView.isListAtTop();
        }
        swipeRefreshLayout.setEnabled(enabled);
    }

    private void updateNetworkState() {
        if (!Network.isNetworkAvailable(getContext())) {
            showNoNetwork();
        } else {
            showContent();
        }
    }

    /**
     * A null view param or null data leaves the topic fields as they were. The data must be a
     * TopicDetailActivity.Param, or the cast throws.
     */
    private void loadParam() {
        ViewParam param = getViewParam();
        if (param != null) {
            this.param = (TopicDetailActivity.Param) param.data;
            if (this.param != null) {
                topicId = this.param.topicId;
                topicName = this.param.topicName;
                isTopic = this.param.isTopic;
                enterFrom = this.param.from;
            }
        }
    }


    /**
     * Writes the name to both the collapsed title and the no-network title, then rebuilds the
     * tabs. This is why a topic change calls it again.
     */
    private void refreshTitle() {
        titleView.setText(topicName);

        TextView mTitleText = (TextView) this.findViewById(R.id.no_network_title_text);
        mTitleText.setText(topicName);

        initTabs();
    }

    /**
     * The order fixes the tab positions: hot at 0 and latest at 1, matching the pages added in
     * initTabs. The keys match each feed view's getTabKey.
     */
    private void initTabCategories() {
        tabCategories = new ArrayList<>();
        tabCategories.add(new TabCategory(ResourceUtils.getString(R.string.short_video_topic_feed_tab_hot),
                "feed_topic_hot", "topic_feed_hot", 1, 0L));
        tabCategories.add(new TabCategory(ResourceUtils.getString(R.string.short_video_topic_feed_tab_latest),
                "feed_topic_new", "topic_feed_latest", 0, 0L));
    }

    /**
     * Each call reuses tabItems but creates a new adapter. Both pages receive the same Param
     * object, each wrapped in its own ViewParam.
     */
    private void initTabs() {
        if (tabItems == null) {
            tabItems = new ArrayList<>(2);
        } else {
            tabItems.clear();
        }
        ViewParam viewParam0 = new ViewParam();
        viewParam0.data = param;
        tabItems.add(new TabPagerAdapter.PageSpec(TopicHotFeedView.class, viewParam0));
        ViewParam viewParam1 = new ViewParam();
        viewParam1.data = param;
        tabItems.add(new TabPagerAdapter.PageSpec(TopicLatestFeedView.class, viewParam1));
        latestTabIndex = 1;
        tabPagerAdapter = new TabPagerAdapter(tabItems, tabCategories);
        viewPager.setAdapter(tabPagerAdapter);
        lastPagePosition = viewPager.getCurrentItem();

        if (pendingTabIndex != -1) {
            tabPagerAdapter.setDefaultIndex(pendingTabIndex);
        } else {
            tabPagerAdapter.setDefaultIndex(0);
        }
        // The two categories built above always take this branch. The tab widths are measured
        // within 62% of the screen width from the concatenated titles.
        if (tabCategories.size() <= 4) {
            String content = "";
            for (TabCategory t : tabCategories) {
                content += t.getTab_title();
            }
            tabs.measureTabs(DensityUtils.getScreenWidth(ResourceUtils.getAppContext()) * 0.62f, content, tabCategories.size());
        } else {
            tabs.setSidePadding(10);
        }
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        tabs.setOnTabClickListener(this);

        // The start page is set once, after the first layout. The listener removes itself so that
        // later layouts do not reset the page.
        tabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tabs.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (pendingTabIndex != -1) {
                    viewPager.setCurrentItem(pendingTabIndex, false);
                } else {
                    viewPager.setCurrentItem(0, false);
                }
            }
        });

    }

    /**
     * Stops the spinner first. Data is ignored when a topic is already held and no refresh is
     * pending. A valid topic shows the content, is stored and bound, and the header plays after 50
     * ms. An invalid one falls back to no-network only when no valid topic is held, so old content
     * survives a bad reload. In both cases refreshPending is cleared.
     */
    public void onTopicLoaded(TopicDetailEntity entity) {
        swipeRefreshLayout.setRefreshing(false);
        if (topic == null || refreshPending) {
            refreshPending = false;
            if (entity.topic != null && entity.topic.isValid()) {
                showContent();
                if (entity.topic != null && entity.topic.isValid()) {
                    topic = entity.topic;
                    titleView.setText(topic.getTopicName());
                } else {
                    titleView.setText("");
                }
                headerController.bind(topic);
                headerController.postPlay(50L);

            } else if (topic == null || !topic.isValid()) {
                showNoNetwork();
            }
        }
    }

    /**
     * Any content already showing a valid topic is kept; only a page without one switches to
     * no-network.
     */
    public void onTopicError(int errCode, String errMessage) {
        swipeRefreshLayout.setRefreshing(false);
        refreshPending = false;
        if (topic == null || !topic.isValid()){
            showNoNetwork();
        }
    }

    /**
     * Passes rank items to the header and ignores errors. The null check covers an init that
     * stopped before creating headerController.
     */
    ResultCallback dataListener = new ResultCallback<List<TopSpecialMenEntity.RankItem>>() {

        @Override
        public void onSuccess(List<TopSpecialMenEntity.RankItem> data) {
            bindTopSpecialMen(data);
        }

        public void bindTopSpecialMen(List<TopSpecialMenEntity.RankItem> dataEntityList) {
            if (headerController != null) {
                headerController.bindTopSpecialMen(dataEntityList);
            }
        }

        @Override
        public void onError(int i, String errorMessage) {
        }

    };

    /**
     * Hides the app bar, the pager and the join container, and shows only the no-network view.
     */
    private void showNoNetwork() {
        appBarLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        joinContainer.setVisibility(View.GONE);
        noNetworkContainer.setVisibility(View.VISIBLE);
        if(!isTopic) {
            joinContainer.setVisibility(GONE);
        }
    }
    /**
     * Status bar height from the system dimension, or 25dp if it is not defined.
     */
    private int getStatusBarHeight() {
        // getIdentifier returns 0 when the platform defines no status_bar_height, which triggers
        // the 25dp fallback.
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight;
        if(statusBarId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
        } else {
            statusBarHeight = DensityUtils.dp2px(getContext(), 25f);
        }
        return statusBarHeight;
    }

    private void showContent() {
        appBarLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        noNetworkContainer.setVisibility(View.GONE);
        if(!isTopic) {
            joinContainer.setVisibility(GONE);
        } else {
            joinContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shared static join point description for this view's onClick, built once by the class
     * initializer.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initStaticParts();
    }


    private static void initStaticParts() {
        Factory factory = new Factory("TopicDetailView.java", TopicDetailView.class);
        onClickStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.topicdetail.ui.TopicDetailView", "android.view.View", "v", "", "void"), 436);
    }

    @Override
    public void onClick(View view) {
        // Like NoNetworkBackClickListener, clicks go through RoomVisitorAspect.aroundOnClick
        // inside a closure holding the view, the clicked view and the join point.
        JoinPoint makeJP = Factory.makeJP(onClickStaticPart,this, this, view);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        Object[] args = new Object[]{this,view,makeJP};
        aspectOf.aroundOnClick(new TopicDetailViewClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static click dispatcher keyed on the clicked view's id. The viewHolder parameter is the
     * TopicDetailView itself.
     */
    static final void handleClick(TopicDetailView viewHolder, View view, JoinPoint joinPoint){
        int viewId = view.getId();

        if (viewId == R.id.topic_join_container){
            TrackFeedTopicRecord topicDetailButton = new TrackFeedTopicRecord();
            // The tracking record is sent only once a topic is loaded. The join action runs either
            // way.
            if(viewHolder.topic != null){
                topicDetailButton.topic_id = viewHolder.topic.getTopicId();
                Trackers.sendTrackData(topicDetailButton);
            }
            viewHolder.onJoinClick();
        }  else if(viewId == R.id.topic_detail_back){
            // Any failure, including a context that is not an CyvoZoBaseActivity, is only logged
            // and the page stays open.
            try {
                ((CyvoZoBaseActivity) viewHolder.getContext()).finish();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if(viewId == R.id.topic_detail_share_btn){
            TopicEntity entity = viewHolder.topic;
            // Before any topic has loaded, a minimal TopicEntity is built from the id and name in
            // the param so sharing still works.
            if(viewHolder.topic == null){
                entity = new TopicEntity();
                entity.setTopicId(viewHolder.topicId);
                entity.setTopicName(viewHolder.topicName);
            }

            ShortVideoLauncher.showTopicShareDialog((Activity)viewHolder.getContext(),entity,"");
        }
    }

    /**
     * Checks run in order: network, then phone binding, then permissions. Recording starts only
     * when all three pass, using the loaded topic or a minimal one built from the param. Otherwise
     * only the denied permissions are requested, with request code 100.
     */
    private void onJoinClick() {
        if (!Network.isNetworkAvailable(getContext().getApplicationContext())) {
            ToastUtils.show(ResourceUtils.getString(R.string.shortvideo_video_record_topic_config_network_error));
        } else if (PhoneBindManager.getInstance().needPhoneBind()) {
            ShortVideoPhoneBindDialog dialog = new ShortVideoPhoneBindDialog(getContext());
            dialog.show();
        } else if (InkePermission.hasPermissions(PermissionHelper.requiredPermissions)) {
            TopicEntity entity = topic;
            if(topic == null){
                entity = new TopicEntity();
                entity.setTopicId(topicId);
                entity.setTopicName(topicName);
            }
            ShortVideoNavigator.startVideoRecordWithTopic(getContext(), "SHORT_VIDEO_RECORD_FROM_TOPIC_DETAIL", entity);

        } else {
            String[] denied = PermissionHelper.getDeniedPermissions(getContext(), PermissionHelper.requiredPermissions);
            if(denied != null && denied.length > 0) {
                InkePermission.requestPermissions(getContext(), ResourceUtils.getString(R.string.apply_for_permission), 100, denied);
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Both checks guard against an init that stopped early. The tab key sent is that of the
        // page currently showing.
        if (tabCategories != null && viewPager != null) {
            sendTopicTrack(enterFrom, tabCategories.get(viewPager.getCurrentItem()).getTab_key());
        }
        if (tabPagerAdapter != null && viewPager != null) {
            tabPagerAdapter.resumeTab(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After the screen restarts, the next topic load rebinds the header instead of being
        // ignored.
        refreshPending = true;
        tabPagerAdapter.startAll();
    }

    @Override
    public void onStop() {
        super.onStop();
        tabPagerAdapter.stopAll();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A change that arrives while the pager is idle is selected here. A change during a swipe
        // is selected later, by onPageScrollStateChanged when the pager settles.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE && tabPagerAdapter != null) {
            tabPagerAdapter.selectTab(viewPager.getCurrentItem());
            lastPagePosition = viewPager.getCurrentItem();
        }
        String sTableKey = tabCategories.get(position).getTab_key();
        // Refresh can be enabled only while the header is fully expanded. A tracking event is sent
        // for every selection.
        if (offsetState == 0) {
            updateRefreshEnabled();
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        sendTopicTrack(enterFrom, sTableKey);
    }

    private void sendTopicTrack(String enter, String mTabKey) {
        TrackFeedTopicDetail mTopicDetail = new TrackFeedTopicDetail();
        mTopicDetail.tab_key = mTabKey;
        mTopicDetail.topic_id = topicId;
        mTopicDetail.enter = enter;
        Trackers.sendTrackData(mTopicDetail);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // On idle, the tab is selected only if the page differs from the last one selected. This
        // avoids a second selectTab after onPageSelected.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE && tabPagerAdapter != null) {
            int position = viewPager.getCurrentItem();
            if (lastPagePosition != position) {
                tabPagerAdapter.selectTab(position);
            }
            lastPagePosition = position;
        }
    }

    @Override
    public void onTabClick(int position, int left, int dX) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Only data tagged with the current tab's key is applied. The first such event also calls
     * onShow on that tab.
     */
    public void onEventMainThread(TopicDetailTabData event) {
        if (event == null) {
            return;
        }

        BaseTabView current = tabPagerAdapter.getTabView(viewPager.getCurrentItem());
        if (current instanceof AbstractTopicFeedView) {
            AbstractTopicFeedView topicFeedView = (AbstractTopicFeedView) current;
            String currentTabKey = topicFeedView.getTabKey();
            if (currentTabKey != null && currentTabKey.equals(event.tabKey)) {
                onTopicLoaded(event.detailEntity);
                if (firstEvent) {
                    ((AbstractTopicFeedView) current).onShow();
                    firstEvent = false;
                }
            }
        }
    }

    public void onEventMainThread(TopicDetailRefreshEvent event) {
        // Treated like a failed load: the spinner stops, the pending refresh is dropped, and
        // no-network shows if no valid topic is held.
        onTopicError(0, "");
    }

    public void onEventMainThread(TopicDetailSelectEvent event) {
        // Jumps to the latest tab without animation.
        viewPager.setCurrentItem(latestTabIndex, false);
    }

    /**
     * Re-enables pull-to-refresh when the event's key is the current tab's and the header is
     * expanded. Unlike updateRefreshEnabled, it does not check the list position.
     */
    public void onEventMainThread(TopicTabKeyHolder event) {
        if (event == null) {
            return;
        }
        TabCategory category = tabCategories.get(viewPager.getCurrentItem());
        if(category != null && category.getTab_key() != null && category.getTab_key().equals(event.tabKey)) {
            if (offsetState == 0) {
                swipeRefreshLayout.setEnabled(true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered checks keep attach and detach from registering twice or unregistering a
        // subscriber that is not registered.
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

    /**
     * Acts only when both ids are non-empty and different, so the same topic or a missing id is
     * ignored. Otherwise it drops the held topic, marks a refresh pending, reloads the param,
     * rebuilds the title and tabs, clears the header and rechecks the network.
     */
    @Override
    public void onViewParamChanged(ViewParam param) {
        if(param != null) {
            TopicDetailActivity.Param detailParam =  (TopicDetailActivity.Param) param.data;
            if(detailParam != null && !StringUtils.isEmpty(topicId) && !StringUtils.isEmpty(detailParam.topicId) && !topicId.equals(detailParam.topicId)) {
                setViewParam(param);
                topic = null;
                refreshPending = true;
                firstEvent = true;
                loadParam();
                refreshTitle();
                headerController.clear();
                updateNetworkState();
            }
        }
    }
}
