/*
 * Shows a pull-to-refresh, three-column grid of nearby or roam-city live streams and feed entries,
 * headed by an optional official row and a title row. loadData asks the hall manager for nearby
 * flows or, when a roam city is saved and selected, for a roam recommendation whose reply arrives
 * through roamCallback; refreshData then reads the chosen source, filters it by the saved gender
 * choice and rebuilds the grid. Official lives arrive separately through setNearOfficial, and
 * refreshAdapter merges both holder lists into dataList, which the adapter and the exposure report
 * in reload share. Location starts once the view is first shown and permission allows, and the
 * first location event triggers one load; EventBus registration and the location client live
 * between attach and detach.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.main.entity.NearFlowInfoModel;
import com.quavatro.cyvozo.business.main.entity.NearFlowModel;
import com.quavatro.cyvozo.business.main.entity.NearOfficialResponseModel;
import com.quavatro.cyvozo.business.main.event.EventTypeEvent;
import com.quavatro.cyvozo.business.main.model.manager.RoamStateHolder;
import com.quavatro.cyvozo.business.main.presenter.ElementPVPresenter;
import com.quavatro.cyvozo.business.main.presenter.NearOfficialPresenter;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRoamRecResultModel;
import com.quavatro.cyvozo.business.main.roam.helper.RoamCityHelper;
import com.quavatro.cyvozo.business.main.ui.TabTopRefreshChecker;
import com.quavatro.cyvozo.business.main.ui.adapter.HallRecentAdapter;
import com.quavatro.cyvozo.business.main.ui.listener.NearOfficialView;
import com.quavatro.cyvozo.business.main.ui.listener.ReloadView;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.common.plugin.model.GenderInterest;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.event.GenderEvent;
import com.quavatro.cyvozo.mechanism.event.TypeToggleEvent;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.location.LocationChangeListener;
import com.quavatro.cyvozo.mechanism.location.LocationHolder;
import com.quavatro.cyvozo.mechanism.location.LocationUtils;
import com.quavatro.cyvozo.mechanism.permission.PermissionEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HallRecentView extends BaseTabView implements ReloadView, NearOfficialView {
    private static final String TAG = HallRecentView.class.getSimpleName();
    private SafeGridLayoutManager gridLayoutManager;
    /**
     * Official rows followed by flow rows, rebuilt by refreshAdapter; the adapter is given this
     * list and reload reads visible positions from it.
     */
    private List<RecyclerItemModel> dataList = null;
    private View emptyView;
    private View emptyButton;
    private InkePullToRefresh pullRefresh;
    private FlingSpeedRecycleView recyclerView;
    private HallRecentAdapter adapter;
    /**
     * Holds at most one type-4 row, set by setNearOfficial when the response has three or more
     * lives.
     */
    private ArrayList<RecyclerItemModel> officialHolders = new ArrayList();
    /**
     * A title row (type 1) at index 0 followed by whole rows of live (type 2) and feed (type 3)
     * items; empty when no whole row survives filtering.
     */
    private ArrayList<RecyclerItemModel> flowHolders = new ArrayList();
    private NearOfficialPresenter presenter;
    /**
     * Feed authors from the current flow list, rebuilt by rebuildFlowList and handed to the
     * adapter.
     */
    private ArrayList<FeedUserInfoModel> feedUsers = new ArrayList();
    /**
     * Created by initLocation, then destroyed and set to null on detach, so a later attach builds
     * a new one.
     */
    private AMapLocationClient locationClient = null;
    private InkeLoadingView loadingView;
    private String tabKey;
    /**
     * Set once a location event has triggered a load; from then on a pull refresh only reloads
     * data instead of retrying location.
     */
    private boolean locationRetried;
    /**
     * Roam city key last seen by checkRoamTabChanged, used to tell whether the saved city changed
     * between tab shows.
     */
    private String savedRoamTabKey;
    /**
     * Cards from the last successful roam recommendation; buildRoamFlows turns them into flows.
     */
    private ArrayList<HomeRoamRecResultModel.HomeRecCard> roamCards = new ArrayList();
    /**
     * Unfiltered flows from the last refresh; filteredFlows is the gender-filtered subset the grid
     * is built from.
     */
    private ArrayList<NearFlowModel> nearFlows = new ArrayList();
    private ArrayList<NearFlowModel> filteredFlows = new ArrayList();
    /**
     * Read from and saved to the select_nearby_gener preference; 3 keeps every flow, any other
     * value keeps items whose creator or owner gender equals it.
     */
    private int genderFilter = 3;
    /**
     * Position and time captured when a drag starts from idle; reload skips its report while the
     * last visible position still equals this one and reports time elapsed since the timestamp.
     */
    private int lastVisiblePosition = 0;
    private long lastScrollTime = 0;
    private int dialogTextLarge = 16;
    private int dialogTextSmall = 15;
    private boolean isScrollIdle = true;
    /**
     * Time of the last tab hide, -1 until the tab is first hidden; onTabShow reloads when more
     * than 60000 ms have passed since then.
     */
    private long lastResumeTime = -1;
    /**
     * Each is set when its source comes back empty and both are cleared by loadData; the empty
     * view needs both set.
     */
    private boolean officialEmpty = false;
    private boolean flowEmpty = false;
    private ElementPVPresenter roamHelper = new ElementPVPresenter(this);
    /**
     * Keeps the permission dialog from appearing more than once for this view instance.
     */
    private boolean dialogShown = false;
    /**
     * Only a successful response replaces roamCards. A failure keeps the previous cards and
     * redraws the list from them, which also ends the refresh and hides the loading view.
     */
    HttpCallback<ObjectResponse<HomeRoamRecResultModel>> roamCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse response) {
            onRoamResult((ObjectResponse) response);
        }

        public void onRoamResult(ObjectResponse<HomeRoamRecResultModel> rsp) {
            // A response without data, or whose data reports no success, is ignored here; unlike
            // onFail it does not redraw the list.
            if (rsp != null && rsp.getData() != null && rsp.getData().isSuccess()) {
                HomeRoamRecResultModel homeRecResultModel = rsp.getData();
                HallRecentView.this.roamCards = homeRecResultModel.cards;
                HallRecentView.this.refreshData();
                HallRecentView.this.hideLoading();
            }
        }

        @Override
        public void onFail(int code, String msg) {
            HallRecentView.this.refreshData();
        }
    };

    public HallRecentView(Context context) {
        super(context);
    }

    public HallRecentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        this.setContentView(R.layout.main_hall_recent);
        // TAB_KEY from the view extras becomes the key given to the adapter and matched by
        // TypeToggleEvent; without it the key is neigbor.
        Bundle bundle = this.getViewParam().extras;
        if (bundle != null && bundle.containsKey("TAB_KEY")) {
            this.tabKey = bundle.getString("TAB_KEY");
        } else {
            this.tabKey = "neigbor";
        }

        this.presenter = new NearOfficialPresenter(this);
        this.loadingView = (InkeLoadingView) this.findViewById(R.id.inke_hot_loading);
        this.emptyView = this.findViewById(R.id.list_emptyview);
        this.emptyButton = this.findViewById(R.id.btn_empty);
        this.emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMGT.openRecentChoiceArea(HallRecentView.this.getContext());
            }
        });
        // The saved gender filter is read before any data is built, so the first rebuild already
        // uses it.
        this.genderFilter = PreferenceManager.getInstance().getInt("select_nearby_gener", 3);
        this.recyclerView = (FlingSpeedRecycleView) this.findViewById(R.id.recyclerView);
        this.recyclerView.setFlingSpeedY(0.7D);
        this.recyclerView.setHasFixedSize(true);
        // Three columns; getSpanForPosition lets title and official rows fill a whole row.
        this.gridLayoutManager = new SafeGridLayoutManager(this.getContext(), 3);
        this.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return HallRecentView.this.getSpanForPosition(position);
            }
        });
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The baseline position and time are taken only when a drag starts from idle, so a
                // drag during a fling keeps the earlier baseline.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && HallRecentView.this.isScrollIdle) {
                    HallRecentView.this.lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    HallRecentView.this.lastScrollTime = System.currentTimeMillis();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int realLastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    if (HallRecentView.this.roamHelper != null) {
                        // Each settle reports page views through roamHelper, including settles
                        // within the first row.
                        HallRecentView.this.roamHelper.reportPV();
                    }

                    // Still within the first row: the idle flag is left unchanged
                    if (realLastVisiblePosition / 3 < 1) {
                        return;
                    }
                }

                // Outside the first row the flag follows the new state, so a drag clears it and a
                // settle sets it again.
                HallRecentView.this.isScrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }
        });
        this.dataList = new ArrayList<>();
        // The tongcheng_ab switch picks the bottom detail for live holders: coin when enabled,
        // level otherwise.
        boolean isSwitchEnabledForUser = ServiceInfoManager.getInstance().isSwitchEnabledForUser("tongcheng_ab");
        HallRecentAdapter.LiveHolderDetailType liveHolderDetailType = isSwitchEnabledForUser ? HallRecentAdapter.LiveHolderDetailType.BOTTOM_COIN : HallRecentAdapter.LiveHolderDetailType.BOTTOM_LEVEL;
        this.adapter = new HallRecentAdapter(this.getContext(), this.tabKey, liveHolderDetailType);
        HallRecentAdapter.NearbyItemDecoration decoration = new HallRecentAdapter.NearbyItemDecoration(this.getResources().getDimensionPixelSize(R.dimen.dimens_dip_3), this.getResources().getDimensionPixelSize(R.dimen.dimens_dip_12));
        this.recyclerView.addItemDecoration(decoration);
        // The location client exists before any permission path can reach startLocation.
        this.initLocation();
        this.pullRefresh = (InkePullToRefresh) this.findViewById(R.id.pull_refresh_hall_recent);
        // Pulling down runs onPullRefresh, which either reloads directly or first retries
        // location.
        this.pullRefresh.setPtrHandler(new TabTopRefreshChecker(this.pullRefresh, 0) {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                HallRecentView.this.onPullRefresh();
            }
        });
        // Each init starts from location choice 0, under which loadData fetches nearby flows and
        // checkRoamChanged reports no change.
        RoamCityHelper.saveLocationChoice(0);
        this.recyclerView.setAdapter(this.adapter);
    }

    // Title and official rows take the full width, other items one column
    private int getSpanForPosition(int position) {
        // Defaults to the full three columns, which is also the result while no adapter is set;
        // e.g. a title at position 0 returns 3 and a live at position 1 returns 1.
        int span = 3;
        if (this.adapter != null) {
            int type = this.adapter.getItemViewType(position);
            switch (type) {
                case 1:
                case 4:
                    break;
                default:
                    span = 1;
                    break;
            }
        }
        return span;
    }

    private void initLocation() {
        // Guarded so the calls from init and onAttachedToWindow create a single client, with its
        // listener attached once.
        if (this.locationClient == null) {
            this.locationClient = new AMapLocationClient(this.getContext().getApplicationContext());
            this.locationClient.setLocationListener(new LocationChangeListener(false, true));
        }

    }

    /**
     * Reports an exposure of the visible items, skipped when the last visible position still
     * equals the baseline captured at drag start.
     */
    @Override
    public void reload() {
        if (this.recyclerView != null && this.recyclerView.getLayoutManager() != null) {
            int lastPosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (this.lastVisiblePosition != lastPosition) {
                int firstPosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                lastPosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int total = this.dataList.size();
                // Nothing is reported when both positions are 0 or the list is empty.
                if ((firstPosition != 0 || lastPosition != 0) && total != 0) {
                    HallItemModel temp = null;
                    // Clamps to the list, e.g. last visible 11 with 10 items becomes 9.
                    if (lastPosition > total - 1) {
                        lastPosition = total - 1;
                    }

                    int dataSize = lastPosition - firstPosition + 1;
                    if (dataSize > 0) {
                        ArrayList<HallItemModel> arr = new ArrayList<>(dataSize);
                        firstPosition = Math.max(firstPosition, 0);

                        int i;
                        RecyclerItemModel obj;
                        // With the official row at 0 holding three lives, the title at 1 and lives
                        // at 2 to 4, the report holds positions 1, 2, 3, then 3, 4, 5.
                        for (i = firstPosition; i <= lastPosition; ++i) {
                            obj = this.dataList.get(i);
                            // Title rows and rows without data produce no entry.
                            if (obj != null && obj.getViewType() != 1 && obj.getData() != null) {
                                // An official row expands into one entry per live, numbered from 1
                                // within that row rather than by adapter position.
                                if (obj.getViewType() == 4) {
                                    NearOfficialResponseModel.NearOfficialData nearOfficialData = (NearOfficialResponseModel.NearOfficialData) obj.getData();
                                    if (nearOfficialData != null && !CollectionUtils.isEmpty(nearOfficialData.lives)) {
                                        ArrayList<LiveModel> lives = nearOfficialData.lives;
                                        int j = 0;

                                        for (int length = lives.size(); j < length; ++j) {
                                            temp = new HallItemModel();
                                            temp.live = lives.get(j);
                                            temp.position = j + 1;
                                            arr.add(temp);
                                        }
                                        temp = null;
                                    }
                                } else {
                                    NearFlowModel model = (NearFlowModel) obj.getData();
                                    if (model.info != null) {
                                        // Only live rows (type 2) make an entry; feed rows (type
                                        // 3) leave temp null and are skipped.
                                        if (obj.getViewType() == 2) {
                                            LiveModel liveModel = model.info.toLiveModel();
                                            temp = new HallItemModel();
                                            temp.live = liveModel;
                                        }

                                        if (temp != null) {
                                            // Position is 1-based over the adapter: an item at
                                            // index 2 is reported as 3.
                                            temp.position = i + 1;
                                            arr.add(temp);
                                            temp = null;
                                        }
                                    }
                                }
                            }
                        }

                        // Duration runs from the drag-start time captured by the scroll listener
                        // to now; the filter label comes from the saved gender preference.
                        long currenTime = System.currentTimeMillis();
                        long duration = currenTime - this.lastScrollTime;
                        ElementPVPresenter.trackHallShow(arr, duration, currenTime, "near_live", this.getLogFilter());
                    }
                }
            }
        }

    }

    /**
     * Reads the preference again rather than genderFilter and maps it through GenderInterest for
     * the report.
     */
    private String getLogFilter() {
        int sexData = PreferenceManager.getInstance().getInt("select_nearby_gener", 3);
        return String.valueOf(GenderInterest.toInterest(sexData));
    }

    @Override
    public void onTabShow() {
        super.onTabShow();
        // Polling runs only while the tab is visible; onTabHide stops it.
        ManagerProvider.getHallManager().startPolling();
        if (this.roamHelper != null) {
            this.roamHelper.scheduleDelayedPV();
        }

        RoamStateHolder.getInstance();
        // A same-city state sets choice 1, which checkRoamChanged below turns into a forced reload
        // while resetting the choice to 0.
        if (RoamStateHolder.isSameCity()) {
            RoamCityHelper.saveLocationChoice(1);
        }

        // A roam change reloads at once; otherwise a tab hidden at time t and shown again at t
        // plus 61000 ms reloads, while one shown at t plus 30000 ms does not.
        if (this.checkRoamChanged()) {
            this.loadData();
        } else if (this.lastResumeTime != -1) {
            long curTime = System.currentTimeMillis();
            if (curTime - this.lastResumeTime > 60000) {
                this.loadData();
            }
        }

    }

    @Override
    public void onTabHide() {
        super.onTabHide();
        // Records the hide time that onTabShow compares against.
        this.lastResumeTime = System.currentTimeMillis();
        ManagerProvider.getHallManager().stopPolling();
        if (this.roamHelper != null) {
            this.roamHelper.onPause();
        }

    }

    private void startLocation() {
        if (this.locationClient != null) {
            LocationUtils.startLocation(this.locationClient);
        }

    }

    public void loadData() {
        String tabkeyName;
        // Any choice other than 0 or 1 uses the saved roam city when the cache holds a key of
        // exactly two parts split on an underscore; the first part goes to fetchRoamRecommend and
        // the reply comes back through roamCallback. Otherwise nearby flows are requested, and
        // refreshData later reads them through getNearFlows.
        if (RoamCityHelper.loadLocationChoice() != 0 && RoamCityHelper.loadLocationChoice() != 1) {
            tabkeyName = LocalCacheFactory.ofString("roam_recent_select_city_key", (String) null).get();
            if (!TextUtils.isEmpty(tabkeyName) && tabkeyName.split("_").length == 2) {
                ManagerProvider.getHallManager().fetchRoamRecommend(tabkeyName.split("_")[0], this.roamCallback);
            } else {
                ManagerProvider.getHallManager().loadNewNearFlow();
            }
        } else {
            ManagerProvider.getHallManager().loadNewNearFlow();
        }

        // The official row is requested on every load; both empty flags are cleared so the empty
        // view waits for fresh results from both sources.
        this.presenter.loadNearOfficial(1);
        this.officialEmpty = false;
        this.flowEmpty = false;
    }

    /**
     * True only for a cached key that splits into exactly two parts on underscores, e.g. a_b but
     * not a or a_b_c.
     */
    private boolean hasSavedRoamCity() {
        String tabkeyName = LocalCacheFactory.ofString("roam_recent_select_city_key", (String) null).get();
        return !TextUtils.isEmpty(tabkeyName) && tabkeyName.split("_").length == 2;
    }

    /**
     * Redraws the grid from the current source: roam cards when a roam city is saved and the
     * choice is 2, otherwise the hall manager's nearby flows.
     */
    private void refreshData() {
        // The pull refresh is ended and the loading view hidden before the data is examined, so
        // both end on the empty path too.
        if (this.pullRefresh != null && this.pullRefresh.isRefreshing()) {
            this.pullRefresh.refreshComplete();
        }

        this.hideLoading();
        int type = RoamCityHelper.loadLocationChoice();
        ArrayList<NearFlowModel> liveModels;
        if (this.hasSavedRoamCity() && type == 2) {
            liveModels = this.buildRoamFlows();
        } else {
            liveModels = ManagerProvider.getHallManager().getNearFlows();
        }

        if (liveModels == null && this.nearFlows.size() < 1) {
            this.showEmptyState();
        } else {
            // nearFlows is replaced, not merged; a null source therefore empties it and falls into
            // the empty state below.
            this.nearFlows.clear();
            if (liveModels != null) {
                this.nearFlows.addAll(liveModels);
            }

            if (this.nearFlows.size() < 1) {
                this.showEmptyState();
            } else {
                // The empty check looks at flowHolders, which stays empty when no whole row
                // survives, e.g. two matching items trim to no rows and count as empty.
                this.filteredFlows = this.getFilteredFlows();
                this.rebuildFlowList();
                this.updateEmptyState(this.flowHolders);
            }

        }
    }

    /**
     * Clears the flow rows while keeping any official row, then shows the empty view only if the
     * official side has also reported empty.
     */
    private void showEmptyState() {
        this.flowEmpty = true;
        this.filteredFlows = this.getFilteredFlows();
        this.flowHolders.clear();
        this.refreshAdapter();
        this.setDataIsEnoughNine();
        this.updateEmptyVisibility();
    }

    /**
     * A non-empty list hides the empty view; otherwise flows are marked empty and visibility is
     * re-checked.
     */
    private <T> void updateEmptyState(List<T> data) {
        if (data != null && data.size() != 0) {
            this.hideEmpty();
        } else {
            this.flowEmpty = true;
            this.updateEmptyVisibility();
        }

    }

    /**
     * Decides from the saved location choice whether the list must reload: 0 gives no reload, 1
     * gives a reload and resets both the choice to 0 and the remembered city, 2 compares the saved
     * roam city with the remembered one, and other values give false. Because choice 1 is reset, a
     * second call returns false.
     */
    private boolean checkRoamChanged() {
        boolean isRefreshRoam = false;
        int type = RoamCityHelper.loadLocationChoice();
        switch (type) {
            case 0:
                isRefreshRoam = false;
                break;
            case 1:
                isRefreshRoam = true;
                this.savedRoamTabKey = null;
                RoamCityHelper.saveLocationChoice(0);
                break;
            case 2:
                isRefreshRoam = this.checkRoamTabChanged();
        }
        return isRefreshRoam;
    }

    /**
     * With nothing remembered, a saved key counts as a change and is remembered; an emptied cache
     * clears the memory without a change; otherwise a different key is a change and replaces the
     * memory, e.g. remembered a and cache now b returns true and remembers b.
     */
    private boolean checkRoamTabChanged() {
        boolean isRefreshRoam;
        if (TextUtils.isEmpty(this.savedRoamTabKey)) {
            this.savedRoamTabKey = this.getSaveRoamTabKey();
            if (TextUtils.isEmpty(this.savedRoamTabKey)) {
                isRefreshRoam = false;
            } else {
                isRefreshRoam = true;
            }
        } else if (TextUtils.isEmpty(this.getSaveRoamTabKey())) {
            isRefreshRoam = false;
            this.savedRoamTabKey = null;
        } else {
            String saveTabKey = this.getSaveRoamTabKey();
            if (this.savedRoamTabKey.equals(saveTabKey)) {
                isRefreshRoam = false;
            } else {
                isRefreshRoam = true;
                this.savedRoamTabKey = saveTabKey;
            }
        }

        return isRefreshRoam;
    }

    /**
     * Returns the first part of a two-part cached key, else null.
     */
    private String getSaveRoamTabKey() {
        String tabkeyName = LocalCacheFactory.ofString("roam_recent_select_city_key", (String) null).get();
        return !TextUtils.isEmpty(tabkeyName) && tabkeyName.split("_").length == 2 ? tabkeyName.split("_")[0] : null;
    }

    /**
     * Wraps each card that carries live_info as a live flow and drops the rest; the cast needs
     * live_info to be a NearFlowInfoModel at runtime, else a ClassCastException is thrown.
     */
    private ArrayList<NearFlowModel> buildRoamFlows() {
        ArrayList<NearFlowModel> liveModels = new ArrayList<>();
        if (!CollectionUtils.isEmpty(this.roamCards)) {
            for (HomeRoamRecResultModel.HomeRecCard homeRecCard : this.roamCards) {
                if (homeRecCard != null && homeRecCard.data != null && homeRecCard.data.live_info != null) {
                    LiveModel live_info = homeRecCard.data.live_info;
                    NearFlowModel nearFlowModel = new NearFlowModel();
                    nearFlowModel.info = (NearFlowInfoModel) live_info;
                    nearFlowModel.flow_type = "live";
                    liveModels.add(nearFlowModel);
                }
            }
        }

        return liveModels;
    }

    /**
     * Turns filteredFlows into grid rows: live flows become type 2, feeds become type 3 and add
     * their user to feedUsers, and any other or missing flow_type is dropped.
     */
    private synchronized void rebuildFlowList() {
        this.feedUsers.clear();
        List<RecyclerItemModel> list = new ArrayList<>();
        int i = 0;

        for (int size = this.filteredFlows.size(); i <= size - 1; ++i) {
            NearFlowModel liveModel = this.filteredFlows.get(i);
            if (liveModel != null && liveModel.flow_type != null) {
                String type = liveModel.flow_type;
                if ("live".equals(type)) {
                    RecyclerItemModel itemModel = new RecyclerItemModel(2, liveModel);
                    list.add(itemModel);
                } else if ("feeds".equals(type)) {
                    // Feed users are collected before trimming, so the adapter's list can include
                    // users whose row is cut below.
                    this.feedUsers.add((FeedUserInfoModel) liveModel.toObject());
                    RecyclerItemModel itemModel = new RecyclerItemModel(3, liveModel);
                    list.add(itemModel);
                }
            }
        }

        this.flowHolders.clear();
        // Keep only full rows of three
        int tmp = list.size() % 3;
        // E.g. eight items leave a remainder of 2, so only the first six are kept.
        if (tmp != 0) {
            this.flowHolders.addAll(list.subList(0, list.size() - tmp));
        } else {
            this.flowHolders.addAll(list);
        }

        // The title row is added only when at least one whole row remains.
        if (this.flowHolders.size() > 0) {
            NearbySelectTopicView.TitleData titleData = new NearbySelectTopicView.TitleData();
            // Roam choices title the list with the second part of the cached key followed by the
            // suffix; choices 0 and 1 use the fixed nearby title.
            if (RoamCityHelper.loadLocationChoice() != 0 && RoamCityHelper.loadLocationChoice() != 1) {
                String tabkeyName = LocalCacheFactory.ofString("roam_recent_select_city_key", (String) null).get();
                if (!TextUtils.isEmpty(tabkeyName) && tabkeyName.split("_").length == 2) {
                    titleData.text = tabkeyName.split("_")[1];
                }

                titleData.text += "主播";
            } else {
                titleData.text = "同城主播";
            }

            // The title row carries the current gender filter.
            titleData.gender = this.genderFilter;
            RecyclerItemModel itemModel = new RecyclerItemModel(1, titleData);
            this.flowHolders.add(0, itemModel);
        }

        this.adapter.setFeedUsers(this.feedUsers);
        this.refreshAdapter();
        this.setDataIsEnoughNine();
    }

    /**
     * Runs once per view, guarded by hasShown: it shows the loading view through stopLoading,
     * scrolls to the top and starts the location permission flow before calling the base class.
     */
    @Override
    public void onFirstShow() {
        if (!this.hasShown) {
            this.stopLoading();
            if (this.recyclerView != null) {
                this.recyclerView.scrollToPosition(0);
            }

            this.checkLocationPermission();
            super.onFirstShow();
        }
    }

    /**
     * On runtime-permission systems location starts if granted; otherwise logged-in users are
     * asked with request code 100, and logged-out users get no prompt and no load from here. Older
     * systems go through requestLocationFallback.
     */
    private void checkLocationPermission() {
        if (PermissionHelper.isRuntimePermissionApi()) {
            if (PermissionHelper.hasLocationPermission()) {
                this.startLocation();
            } else if (UserManager.getInstance().isLoggedIn()) {
                InkePermission.requestPermissions(this.getContext(), ResourceUtils.getString(R.string.apply_for_permission), 100, PermissionHelper.LOCATION_PERMISSIONS);
            }
        } else {
            this.requestLocationFallback();
        }

    }

    /**
     * Until a location event has produced a load, a pull retries location; afterwards it only
     * reloads. Without permission the dialog is offered only when hosted in a CyvoZoBaseActivity,
     * which the settings button casts the context to.
     */
    private void onPullRefresh() {
        if (this.locationRetried) {
            this.loadData();
        } else if (PermissionHelper.isRuntimePermissionApi()) {
            if (PermissionHelper.hasLocationPermission()) {
                this.startLocation();
            } else if (this.getContext() != null && this.getContext() instanceof CyvoZoBaseActivity) {
                this.showLocationPermissionDialog();
            }
        } else {
            this.requestLocationFallback();
        }

    }

    private void requestLocationFallback() {
        try {
            // When app-op checks apply and neither checked operation is allowed, the stored
            // location is reset and data loads without it; in any other case location is started.
            // Exceptions are only printed.
            if (AndroidFeatures.NEED_OP_CHECK) {
                if (PermissionHelper.checkOp(0) != AppOpsManager.MODE_ALLOWED && PermissionHelper.checkOp(1) != AppOpsManager.MODE_ALLOWED) {
                    GeoLocation.getInstance().reset();
                    this.loadData();
                } else {
                    this.startLocation();
                }
            } else {
                this.startLocation();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Shown at most once per view. Cancel loads data without location; the settings button opens
     * settings, then after 4000 ms starts location if granted or loads without it. The delayed
     * check is skipped when getHandler returns null.
     */
    private void showLocationPermissionDialog() {
        if (!this.dialogShown) {
            this.dialogShown = true;
            TipDialogs.showAlertTipSized(this.getContext(), this.dialogTextLarge, this.dialogTextSmall, ResourceUtils.getString(R.string.location_no_permission), ResourceUtils.getString(R.string.inke_for_permission_location), true,
                    ResourceUtils.getString(R.string.inke_cancle), ResourceUtils.getString(R.string.global_go_setting), new InkeAlertDialog.OnBtnClickListener() {
                        @Override
                        public void onLeftClick(InkeAlertDialog dialog) {
                            dialog.cancel();
                            HallRecentView.this.loadData();
                        }

                        @Override
                        public void onRightClick(InkeAlertDialog dialog) {
                            dialog.cancel();
                            PermissionHelper.openPermissionSettings((CyvoZoBaseActivity) HallRecentView.this.getContext());
                            if (HallRecentView.this.getHandler() != null) {
                                HallRecentView.this.getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (PermissionHelper.hasLocationPermission()) {
                                            HallRecentView.this.startLocation();
                                        } else {
                                            HallRecentView.this.loadData();
                                        }
                                    }
                                }, 4000L);
                            }
                        }
                    });
        }

    }

    /**
     * The isRegistered checks keep repeated attach and detach from registering twice or
     * unregistering a subscriber that is not registered.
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.initLocation();
        this.registerEventBus();
    }

    /**
     * Stops event delivery, clears the saved location choice and releases the location client;
     * nulling it lets initLocation build a fresh one on the next attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.unregisterEventBus();
        RoamCityHelper.clearLocationChoice();
        if (this.locationClient != null) {
            LocationUtils.stopLocation(this.locationClient);
        }

        if (this.locationClient != null) {
            LocationUtils.destroyLocation(this.locationClient);
            this.locationClient = null;
        }

    }

    /**
     * Shows the loading view; onFirstShow calls it before data arrives, and hideLoading undoes it.
     */
    public void stopLoading() {
        if (this.loadingView != null) {
            this.loadingView.show();
        }

    }

    private void hideLoading() {
        if (this.loadingView != null) {
            this.loadingView.hide();
        }

    }

    /**
     * Either of the two event types redraws from the current data; other types are ignored.
     */
    public void onEventMainThread(EventTypeEvent event) {
        if ("GET_HALLRECENT_DATA".equals(event.eventType) || "NEET_TO_CLOSE_ICON".equals(event.eventType)) {
            this.refreshData();
            this.hideLoading();
        }

    }

    /**
     * Scrolls to the top and ends any pull refresh without reloading.
     */
    @Override
    public void resetToTop() {
        if (this.recyclerView != null) {
            this.recyclerView.scrollToPosition(0);
        }

        if (this.pullRefresh != null) {
            this.pullRefresh.refreshComplete();
        }

    }

    /**
     * The first location event loads data once unless checkRoamChanged reports a roam change; in
     * that case no load happens and locationRetried stays false, so a later event can still load.
     */
    public void onEventMainThread(LocationHolder event) {
        if (!this.checkRoamChanged()) {
            if (!this.locationRetried) {
                this.loadData();
                this.locationRetried = true;
            }
        }

    }

    /**
     * Saves the new filter and re-filters the current flows; the grid is rebuilt only when
     * something matches, so a filter with no matches leaves the previous grid on screen.
     */
    public void onEventMainThread(GenderEvent event) {
        this.genderFilter = event.gender;
        PreferenceManager.getInstance().putInt("select_nearby_gener", this.genderFilter);
        PreferenceManager.getInstance().save();
        this.filteredFlows = this.getFilteredFlows();
        if (this.filteredFlows != null && this.filteredFlows.size() != 0) {
            this.rebuildFlowList();
            this.hideLoading();
        }

    }

    /**
     * Returns a new list: filter 3 copies every flow, other values keep flows whose live creator
     * or feed owner gender matches. With no flows and a specific filter it returns a copy of the
     * previous filteredFlows.
     */
    public ArrayList<NearFlowModel> getFilteredFlows() {
        ArrayList<NearFlowModel> ret = new ArrayList<>();
        if (this.genderFilter == 3) {
            ret.addAll(this.nearFlows);
        } else if (this.nearFlows != null && this.nearFlows.size() != 0) {
            for (NearFlowModel liveModel : this.nearFlows) {
                if (liveModel != null) {
                    Object obj = liveModel.toObject();
                    if (obj != null) {
                        if (obj instanceof LiveModel) {
                            // Items that convert to neither type are dropped; e.g. with filter 1
                            // only creators or owners whose gender is 1 pass.
                            if (((LiveModel) obj).creator.gender == this.genderFilter) {
                                ret.add(liveModel);
                            }
                        } else if (obj instanceof FeedUserInfoModel && ((FeedUserInfoModel) obj).owner_info.gender == this.genderFilter) {
                            ret.add(liveModel);
                        }
                    }
                }
            }
        } else {
            ret.addAll(this.filteredFlows);
        }

        return ret;
    }

    private void updateEmptyVisibility() {
        // The view is shown only when the adapter is empty and both
        // sources have reported empty, and it is hidden only by hideEmpty.
        if (this.adapter.getItemCount() < 1) {
            if (this.officialEmpty && this.flowEmpty) {
                this.emptyView.setVisibility(View.VISIBLE);
            }
        }

    }

    private void hideEmpty() {
        this.emptyView.setVisibility(View.GONE);
    }

    /**
     * Events for another tab are ignored; a null event type or tabKey applies the toggle here, and
     * enable turns pull-to-refresh on or off.
     */
    public void onEventMainThread(TypeToggleEvent event) {
        if (this.tabKey != null && event.type != null) {
            if (!this.tabKey.equalsIgnoreCase(event.type)) {
                return;
            }
        }

        if (this.pullRefresh != null) {
            this.pullRefresh.setPullRefreshEnable(event.enable);
        }

    }

    /**
     * Type 2 events re-check location permission: when granted location starts, otherwise data
     * loads without it.
     */
    public void onEventMainThread(PermissionEvent permissionEvent) {
        if (permissionEvent != null && permissionEvent.type == 2) {
            if (PermissionHelper.hasLocationPermission()) {
                this.startLocation();
            } else {
                this.loadData();
            }
        }

    }

    /**
     * Fewer than three lives, or no data, clears the official row and marks it empty; in both
     * branches the adapter is refreshed and the nine-row flag updated.
     */
    @Override
    public void setNearOfficial(NearOfficialResponseModel.NearOfficialData models) {
        if (models != null && models.lives != null && models.lives.size() >= 3) {
            this.officialHolders.clear();
            RecyclerItemModel inKeHolderModel = new RecyclerItemModel(4, models);
            this.officialHolders.add(inKeHolderModel);
            this.refreshAdapter();
            this.setDataIsEnoughNine();
        } else {
            this.officialEmpty = true;
            this.officialHolders.clear();
            this.refreshAdapter();
            this.setDataIsEnoughNine();
        }

    }

    /**
     * The order is fixed, official row first, then title and flow rows, so the official row sits
     * at position 0 when present; the adapter gets the shared dataList and a full
     * notifyDataSetChanged.
     */
    private void refreshAdapter() {
        this.dataList.clear();
        this.dataList.addAll(this.officialHolders);
        this.dataList.addAll(this.flowHolders);
        this.adapter.setItems(this.dataList);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Only in choice 2, caches whether dataList holds more than nine rows, counting title and
     * official rows; e.g. a title plus nine lives is 10 and stores true, a title plus six lives
     * stores false.
     */
    public void setDataIsEnoughNine() {
        if (RoamCityHelper.loadLocationChoice() == 2) {
            boolean isEmptyData = this.dataList.size() > 9;
            LocalCacheFactory.ofBoolean("roam_recent_city_nine", false).set(isEmptyData);
        }

    }
}
