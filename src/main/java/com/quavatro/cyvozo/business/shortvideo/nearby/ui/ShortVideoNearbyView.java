/*
 * Shows nearby short videos in a two-column grid with pull-to-refresh and paging, and acts as the
 * presenter's ShortVideoNearbyCallback. Loading is driven by location: refresh and pull-to-refresh
 * check permission and either start the AMap client or ask for access. refreshData runs when a
 * LocationEvent or a type-2 PermissionEvent arrives over EventBus, or when there is no way to get
 * a position. Results come back through onLoadSuccess and onLoadMoreSuccess. The EventBus
 * registration and the location client exist only while the view is attached to a window.
 * Page-view reporting runs only for the feed_near tab while it is visible.
 */
package com.quavatro.cyvozo.business.shortvideo.nearby.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.main.ui.TabTopRefreshChecker;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.IFeed;
import com.quavatro.cyvozo.business.shortvideo.helper.TimeFormatter;
import com.quavatro.cyvozo.business.shortvideo.helper.TipDialogs;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.nearby.adapter.ShortVideoNearbyAdapter;
import com.quavatro.cyvozo.business.shortvideo.nearby.entity.ShortVideoNearbyEntity;
import com.quavatro.cyvozo.business.shortvideo.nearby.presenter.ShortVideoNearbyPresenter;
import com.quavatro.cyvozo.business.shortvideo.phonebind.PhoneBindManager;
import com.quavatro.cyvozo.business.shortvideo.phonebind.ShortVideoPhoneBindDialog;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.shortvideo.pv.ElementPVPresenter;
import com.quavatro.cyvozo.business.shortvideo.pv.ElementPVView;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.track.FeedShowTracker;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.location.LocationChangeListener;
import com.quavatro.cyvozo.mechanism.location.LocationEvent;
import com.quavatro.cyvozo.mechanism.location.LocationUtils;
import com.quavatro.cyvozo.mechanism.permission.PermissionEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallTabVisit;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShortVideoNearbyView extends BaseTabView implements View.OnClickListener, ElementPVView, ShortVideoNearbyCallback {
    /**
     * Built once in the static block and reused by every onClick to make that click's join point.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    private SafeGridLayoutManager gridLayoutManager;
    private ElementPVPresenter pvPresenter;
    private TextView titleView;
    private ImageButton backButton;
    private Button tipButton;
    private Button cameraButton;
    private InkePullToRefresh pullToRefresh;
    private FlingSpeedRecycleView recyclerView;
    private ShortVideoNearbyAdapter adapter;
    private List<FeedUserInfoModel> feedList;
    private ShortVideoNearbyPresenter presenter;
    private InkeLoadingView loadingView;
    private View titleBar;
    /**
     * Used only for the delayed tip hide; the recheck after visiting settings posts on the view's
     * own getHandler() instead.
     */
    private Handler handler = new Handler();
    /**
     * Preference key for the date the tip was last shown. onResume shows the tip when the saved
     * date is not today, then stores the current date, so the tip appears at most once a day.
     */
    private String timestampKey = "SHORTVIDEO_NEARBY_TIMESTAMP";
    /**
     * Grows with every non-empty first-page result; onLoadSuccess clears feedList before refilling
     * it but does not clear this list.
     */
    private List<IFeed> allFeeds = new ArrayList<>();
    private AMapLocationClient locationClient = null;
    private int dialogWidth = 16;
    private int dialogHeight = 15;
    /**
     * True while the list is at rest. It lets only a DRAGGING that follows IDLE record
     * scrollStartTime, so a drag starting during SETTLING keeps the earlier start.
     */
    private boolean scrollIdle = true;
    /**
     * Start of the current scroll in ms; onPVVisibilityChanged subtracts it from now for the
     * duration of non-resume reports.
     */
    private long scrollStartTime = 0L;
    /**
     * Comes from the TAB_KEY extra. "feed_near" turns on tab-visit tracking, PV reporting and the
     * tab-aware pull checker. A missing extra yields null, which equals on the literal handles
     * without error.
     */
    private String tabKey = "";
    /**
     * Set when PV reporting is resumed, so onLoadSuccess resumes it at most once; onPause does not
     * clear it.
     */
    private boolean pvResumed = false;
    /**
     * Set in onResume and cleared in onPause; shouldReportPV needs it true.
     */
    private boolean tabVisible = false;
    /**
     * Sets the tip to GONE once its fade-out animation ends, so it neither shows nor takes space
     * afterwards.
     */
    Animation.AnimationListener tipHideListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ShortVideoNearbyView.this.tipButton.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    static {
        initStaticParts();
    }

    /**
     * Describes onClick's signature once for the join-point factory; onClick builds each click's
     * join point from the result.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("ShortVideoNearbyView.java", ShortVideoNearbyView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.nearby.ui.ShortVideoNearbyView", "android.view.View", "v", "", "void"), 336);
    }

    public ShortVideoNearbyView(Context context) {
        super(context);
    }

    /**
     * Reads the tab key and sends a hall-tab visit event for feed_near. It then builds the views,
     * both presenters, the grid with its scroll and spacing listeners, the adapter and the
     * location client. The pull handler is picked last, by tab key.
     */
    @Override
    public void init() {
        super.init();
        Bundle bundle = getViewParam().extras;
        if (bundle != null) {
            this.tabKey = bundle.getString("TAB_KEY");
        }
        if ("feed_near".equals(this.tabKey)) {
            TrackHallTabVisit trackHallTabVisit = new TrackHallTabVisit();
            trackHallTabVisit.tab_key = this.tabKey;
            // The visit event is sent with an empty city and gender.
            trackHallTabVisit.city = "";
            trackHallTabVisit.gender = "";
            Trackers.sendTrackData(trackHallTabVisit);
        }
        setContentView(R.layout.short_video_nearby);
        this.presenter = new ShortVideoNearbyPresenter(this);
        this.pvPresenter = new ElementPVPresenter(this);
        this.recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
        this.titleView = (TextView) findViewById(R.id.title);
        this.titleView.setText("附近视频");
        this.cameraButton = (Button) findViewById(R.id.btn_camera);
        this.cameraButton.setOnClickListener(this);
        this.cameraButton.setVisibility(View.GONE);
        this.tipButton = (Button) findViewById(R.id.btn_tip);
        this.titleBar = findViewById(R.id.titlebar);
        this.backButton = (ImageButton) findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);
        this.pullToRefresh = (InkePullToRefresh) findViewById(R.id.pull_refresh);
        this.recyclerView.setFlingSpeedY(0.7d);
        this.recyclerView.setHasFixedSize(true);
        // Two columns with every item one span wide, so an item's column follows its adapter
        // position parity; the item decoration below relies on this.
        this.gridLayoutManager = new SafeGridLayoutManager(getContext(), 2);
        this.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                boolean idle = true;
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // The next page loads when 4 or fewer items remain past the last visible one:
                    // 20 items with position 16 visible gives 4 and loads.
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // Load the next page when close to the end of the list
                    if (ShortVideoNearbyView.this.presenter.hasMore() && layoutManager.getItemCount() - lastPosition <= 4) {
                        ShortVideoNearbyView.this.presenter.loadMoreData();
                    }
                    if (ShortVideoNearbyView.this.shouldReportPV() && ShortVideoNearbyView.this.pvPresenter != null) {
                        ShortVideoNearbyView.this.pvPresenter.onPause();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING && ShortVideoNearbyView.this.scrollIdle) {
                    ShortVideoNearbyView.this.scrollStartTime = System.currentTimeMillis();
                }
                // Same as newState == SCROLL_STATE_IDLE, since idle is always true.
                ShortVideoNearbyView.this.scrollIdle = newState != RecyclerView.SCROLL_STATE_IDLE ? false : idle;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Even positions get a full left and half right offset, odd positions the reverse.
                // With a 6dp divider of 18px, the left item is 18/9 and the right item 9/18, so
                // the centre gap is 9+9=18, equal to each outer edge. A view being removed can
                // report position -1, and -1 % 2 is -1 in Java, so neither branch runs and its
                // offsets stay as passed in.
                int divider = DensityUtils.dp2px(ShortVideoNearbyView.this.getContext(), 6.0f);
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                if (position % 2 == 0) {
                    outRect.set(divider, divider, divider / 2, 0);
                } else if (position % 2 == 1) {
                    outRect.set(divider / 2, divider, divider, 0);
                }
            }
        });
        // Read from the same extras as the tab key; the nearby activity sets 9, and a host without
        // the key gives 0.
        int fromType = viewParam.extras.getInt("SHORT_VIDEO_FROM_TYPE_KEY", 0);
        this.adapter = new ShortVideoNearbyAdapter(getContext(), fromType);
        this.feedList = new ArrayList<>(20);
        this.adapter.setItems(this.feedList);
        this.recyclerView.setAdapter(this.adapter);
        initLocationClient();
        if ("feed_near".equals(this.tabKey)) {
            // Both handlers route a pull to refreshNearby; feed_near uses TabTopRefreshChecker,
            // other tabs the default handler.
            this.pullToRefresh.setPtrHandler(new TabTopRefreshChecker(this.pullToRefresh, 0) {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    ShortVideoNearbyView.this.refreshNearby();
                }
            });
        } else {
            this.pullToRefresh.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    ShortVideoNearbyView.this.refreshNearby();
                }
            });
        }
    }

    private boolean shouldReportPV() {
        return "feed_near".equals(this.tabKey) && this.tabVisible;
    }

    /**
     * Called from init and from onAttachedToWindow. The null check means a new client is built
     * only on first use or after onDetachedFromWindow destroyed the old one.
     */
    private void initLocationClient() {
        if (this.locationClient == null) {
            // Uses the application context, so the client does not keep the activity alive.
            this.locationClient = new AMapLocationClient(getContext().getApplicationContext());
            this.locationClient.setLocationListener(new LocationChangeListener(false, true));
        }
    }

    private void startLocation() {
        if (this.locationClient != null) {
            LocationUtils.startLocation(this.locationClient);
        }
    }

    /**
     * Path for the first load. With runtime permissions, a granted permission starts locating.
     * Otherwise only a logged-in user is asked, with request code 100, and the activity posts
     * PermissionEvent(2) for the outcome. A logged-out user without permission gets neither
     * location nor a load from here.
     */
    private void requestLocation() {
        if (PermissionHelper.isRuntimePermissionSupported()) {
            if (PermissionHelper.isLocationPermissionGranted()) {
                startLocation();
            } else if (UserManager.getInstance().isLoggedIn()) {
                InkePermission.requestPermissions(getContext(), ResourceUtils.getString(R.string.apply_for_permission), 100, PermissionHelper.locationPermissions);
            }
        } else {
            checkLocationPermissionCompat();
        }
    }

    /**
     * Fallback when runtime permission support is not reported. Before Marshmallow, locating
     * simply starts. Otherwise a 0 from either permission-state check starts it, and anything else
     * resets the stored location and loads without it. A thrown exception is printed and
     * swallowed, leaving no load started.
     */
    private void checkLocationPermissionCompat() {
        try {
            if (!AndroidFeatures.isMarshmallowOrLater) {
                startLocation();
            } else if (PermissionHelper.checkPermissionState(0) == 0 || PermissionHelper.checkPermissionState(1) == 0) {
                startLocation();
            } else {
                // No location access: load the list without a fresh position
                GeoLocation.getInstance().reset();
                if (this.presenter != null) {
                    this.presenter.refreshData();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onLoadSuccess(ShortVideoNearbyEntity shortVideoNearbyEntity) {
        if (this.pullToRefresh != null && this.pullToRefresh.isRefreshing()) {
            this.pullToRefresh.refreshComplete();
        }
        hideLoading();
        List<FeedUserInfoModel> feeds = shortVideoNearbyEntity.feeds;
        if (!CollectionUtils.isEmpty(feeds)) {
            this.feedList.clear();
            this.feedList.addAll(feeds);
            this.allFeeds.addAll(feeds);
            this.adapter.replaceFeeds(feeds);
            this.adapter.notifyDataSetChanged();
            if (!this.pvResumed && shouldReportPV() && this.pvPresenter != null) {
                this.pvResumed = true;
                this.pvPresenter.onResume();
            }
        }
    }

    @Override
    public void onLoadError(int code, String msg) {
        if (this.pullToRefresh != null && this.pullToRefresh.isRefreshing()) {
            this.pullToRefresh.refreshComplete();
        }
        hideLoading();
    }

    @Override
    public void onLoadMoreSuccess(ShortVideoNearbyEntity shortVideoNearbyEntity) {
        List<FeedUserInfoModel> feeds = shortVideoNearbyEntity.feeds;
        if (!CollectionUtils.isEmpty(feeds)) {
            this.adapter.appendFeeds(feeds);
            this.adapter.addItems(feeds);
        }
    }

    @Override
    public void onLoadMoreError(int code, String msg) {
    }

    private void showLoading() {
        if (this.loadingView != null) {
            this.loadingView.show();
        }
    }

    private void hideLoading() {
        if (this.loadingView != null) {
            this.loadingView.hide();
        }
    }

    @Override
    public List<FeedUserInfoModel> getFeeds() {
        return this.adapter.getFeeds();
    }

    /**
     * Camera: phone binding comes first, and only when the context is an Activity. Then camera
     * permission, asking only for the denied ones. Back: finishes the host. A context that is not
     * an CyvoZoBaseActivity throws ClassCastException, which is caught and printed.
     */
    static final void onClickBody(ShortVideoNearbyView nearbyView, View view, JoinPoint joinPoint) {
        int viewId = view.getId();
        if (viewId == R.id.btn_camera) {
            if (PhoneBindManager.getInstance().needPhoneBind() && (nearbyView.getContext() instanceof Activity)) {
                ShortVideoPhoneBindDialog phoneBindDialog = new ShortVideoPhoneBindDialog(nearbyView.getContext());
                phoneBindDialog.show();
            } else if (InkePermission.hasPermissions(PermissionHelper.cameraPermissions)) {
                ShortVideoNavigator.startVideoRecord(nearbyView.getContext(), "SHORT_VIDEO_RECORD_FROM_COMMON");
            } else {
                String[] deniedPermissions = PermissionHelper.getDeniedPermissions(nearbyView.getContext(), PermissionHelper.cameraPermissions);
                // A null or empty denied list sends no request.
                if (deniedPermissions != null && deniedPermissions.length > 0) {
                    InkePermission.requestPermissions(nearbyView.getContext(), ResourceUtils.getString(R.string.apply_for_permission), 100, deniedPermissions);
                }
            }
        } else if (viewId == R.id.back) {
            try {
                ((CyvoZoBaseActivity) nearbyView.getContext()).finish();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    // Click handling runs through RoomVisitorAspect's around advice
    @Override
    public void onClick(View view) {
        JoinPoint makeJP = Factory.makeJP(onClickStaticPart, this, this, view);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        // The order must match the casts in OnClickClosure.run: this view, the clicked View, then
        // the join point.
        Object[] state = {this, view, makeJP};
        aspectOf.aroundOnClick(new OnClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.release();
        }
    }

    /**
     * Guarded by loaded, so the scroll to top and the location request happen only while the tab
     * is not marked loaded.
     */
    @Override
    public void refresh() {
        // The activity calls this right after adding the view and before onShow, so the first load
        // starts here when the tab is not yet marked loaded.
        if (!loaded) {
            showLoading();
            if (this.recyclerView != null) {
                this.recyclerView.scrollToPosition(0);
            }
            requestLocation();
            super.refresh();
        }
    }

    /**
     * Pull-to-refresh path. Without permission it shows a settings dialog instead of the system
     * prompt, and only when the host is an CyvoZoBaseActivity, because the dialog's right button
     * casts to it.
     */
    private void refreshNearby() {
        if (PermissionHelper.isRuntimePermissionSupported()) {
            if (PermissionHelper.isLocationPermissionGranted()) {
                startLocation();
            } else if (getContext() != null && (getContext() instanceof CyvoZoBaseActivity)) {
                showLocationPermissionDialog();
            }
        } else {
            checkLocationPermissionCompat();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initLocationClient();
        registerEventBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.locationClient != null) {
            LocationUtils.stopLocation(this.locationClient);
        }
        if (this.locationClient != null) {
            LocationUtils.destroyLocation(this.locationClient);
            this.locationClient = null;
        }
        unregisterEventBus();
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, matching them by
     * parameter type. Type 2 is what the activity posts after a location permission result: when
     * granted, locating starts; otherwise the page loads at once without a position.
     */
    public void onEventMainThread(PermissionEvent permissionEvent) {
        if (permissionEvent != null && permissionEvent.type == 2) {
            if (PermissionHelper.isLocationPermissionGranted()) {
                startLocation();
            } else {
                this.presenter.refreshData();
            }
        }
    }

    /**
     * Every location event reloads the first page; the event's own content is not read.
     */
    public void onEventMainThread(LocationEvent event) {
        this.presenter.refreshData();
    }

    /**
     * Cancel loads without location. Go-to-settings opens the app settings and, if the view still
     * has a handler (getHandler() returns null when detached), checks again after 4 seconds. A
     * granted permission then starts locating; otherwise the page loads without location.
     */
    private void showLocationPermissionDialog() {
        TipDialogs.showAlertDialog(getContext(), ResourceUtils.getString(R.string.location_no_permission),
                ResourceUtils.getString(R.string.inke_for_short_video_nearby_permission_location), true, ResourceUtils.getString(R.string.inke_cancle),
                ResourceUtils.getString(R.string.global_go_setting), new InkeAlertDialog.OnBtnClickListener() {
            @Override
            public void onLeftClick(InkeAlertDialog inkeAlertDialog) {
                inkeAlertDialog.cancel();
                ShortVideoNearbyView.this.presenter.refreshData();
            }

            @Override
            public void onRightClick(InkeAlertDialog inkeAlertDialog) {
                inkeAlertDialog.cancel();
                PermissionHelper.openAppSettings((CyvoZoBaseActivity) ShortVideoNearbyView.this.getContext());
                if (ShortVideoNearbyView.this.getHandler() != null) {
                    // Check again after the user had time to change the setting
                    ShortVideoNearbyView.this.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PermissionHelper.isLocationPermissionGranted()) {
                                ShortVideoNearbyView.this.startLocation();
                            } else {
                                ShortVideoNearbyView.this.presenter.refreshData();
                            }
                        }
                    }, 4000L);
                }
            }
        });
    }

    /**
     * The guard makes repeated attaches safe, since EventBus rejects a second registration of the
     * same subscriber.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Unlike refresh, this ignores loaded; autoRefresh starts the pull-to-refresh, whose handler
     * calls refreshNearby.
     */
    public void scrollToTopAndRefresh() {
        if (this.recyclerView != null) {
            this.recyclerView.scrollToPosition(0);
        }
        if (this.pullToRefresh != null) {
            this.pullToRefresh.autoRefresh();
        }
    }

    public void hideTitleBar() {
        this.titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.tabVisible = true;
        if (!ShortVideoFeedUtils.isSavedDateToday(this.timestampKey)) {
            showTip();
            PreferenceManager.getInstance().put(this.timestampKey, TimeFormatter.getCurrentDate());
            PreferenceManager.getInstance().apply();
        }
        if (CollectionUtils.isEmpty(this.feedList)) {
            this.presenter.refreshData();
        } else if (shouldReportPV() && this.pvPresenter != null) {
            this.pvPresenter.onResume();
            this.pvResumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.pvPresenter != null) {
            this.pvPresenter.onDestroy();
        }
        this.tabVisible = false;
    }

    /**
     * Shows the tip, then starts a fade after 2 seconds; tipHideListener sets it to GONE when the
     * fade ends.
     */
    private void showTip() {
        this.tipButton.setVisibility(View.VISIBLE);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShortVideoNearbyView.this.hideTip();
            }
        }, 2000L);
    }

    private void hideTip() {
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shortvideo_edit_alpha_anim_hide);
        loadAnimation.setAnimationListener(this.tipHideListener);
        this.tipButton.startAnimation(loadAnimation);
    }

    @Override
    public void onPVVisibilityChanged(boolean isResume) {
        if (this.gridLayoutManager != null && this.adapter != null) {
            int firstPosition = this.gridLayoutManager.findFirstVisibleItemPosition();
            int lastPosition = this.gridLayoutManager.findLastVisibleItemPosition();
            List<FeedUserInfoModel> feeds = this.adapter.getFeeds();
            if (firstPosition >= 0 && lastPosition >= 0) {
                int size = (lastPosition - firstPosition) + 1;
                if (size > 0 && !CollectionUtils.isEmpty(feeds)) {
                    if (feeds.size() >= firstPosition + 1 && feeds.size() >= lastPosition + 1) {
                        long duration;
                        if (isResume) {
                            duration = 0;
                        } else {
                            duration = System.currentTimeMillis() - this.scrollStartTime;
                        }
                        FeedShowTracker.getInstance().reportFeedShow(this.tabKey, duration, firstPosition, lastPosition, feeds);
                    }
                }
            }
        }
    }
}
