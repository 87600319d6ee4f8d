/*
 * Shows the follow tab as a six-span grid feed whose rows come from HomeFollowPagePresenter. The
 * presenter fills the itemModels list, which it shares by reference with this view and the
 * adapter, and then calls back setRefreshing and stopRefresh through the RefreshView interface. A
 * scroll listener records the first visible item and its offset so that a later
 * setRefreshing(true) can restore the position, and it sends exposure and stay-time tracking.
 * EventBus events, registered on attach and unregistered on detach, trigger refreshes, item
 * removal and redraws. After the views are set up, a chain of two requests (following count, then
 * follow maximum) may end in a one-time H5 popup shown through showOperationDialog.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.ui.recycleview.other.RecyclerLoadMoreHelper;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.event.CountEvent;
import com.quavatro.cyvozo.business.main.entity.HomeShareResultJsEntity;
import com.quavatro.cyvozo.business.main.event.EventTypeEvent;
import com.quavatro.cyvozo.business.main.event.OpenStateEvent;
import com.quavatro.cyvozo.business.main.operationPop.OperationPopApi;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationDetailModel;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationPopContent;
import com.quavatro.cyvozo.business.main.presenter.HomeFollowPagePresenter;
import com.quavatro.cyvozo.business.main.ui.OperationDialogState;
import com.quavatro.cyvozo.business.main.ui.RefreshHandler;
import com.quavatro.cyvozo.business.main.ui.adapter.HomeFollowAdapter;
import com.quavatro.cyvozo.business.main.ui.listener.RefreshView;
import com.quavatro.cyvozo.business.main.ui.view.cell.FollowDislikeLayerView;
import com.quavatro.cyvozo.business.room.entity.live.FollowPickEntranceModel;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserFollowMaxModel;
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel;
import com.quavatro.cyvozo.common.helper.NotificationUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeJsException;
import com.quavatro.cyvozo.h5container.api.InKeService;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;
import com.quavatro.cyvozo.mechanism.event.ExitSignal;
import com.quavatro.cyvozo.mechanism.event.KickUserEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.event.TypeToggleEvent;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedNewShowStay;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFollowPick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFollowRecShow;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallFollowDown;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallFollowPush;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注页面
 */
public class HomeFollowView extends BaseTabView implements View.OnClickListener, RefreshView {
    private static final String TAG = HomeFollowView.class.getSimpleName();
    //下拉刷新
    private BetterPullToRefresh pullRefreshView;
    //recyclerView
    private FlingSpeedRecycleView recyclerView;
    private HomeFollowAdapter adapter;
    /**
     * Created in initData and handed to the presenter, which mutates it in place; the adapter, the
     * span lookup, the item decoration and the tracking code all index it by adapter position, so
     * it must match the adapter's contents whenever layout runs.
     */
    private ArrayList<RecyclerItemModel> itemModels = null;
    private RecyclerLoadMoreHelper recycleViewHelper;
    /**
     * Set to true in onScrolled once the last visible item is within six of the end while
     * scrolling down; while it is true, that check is skipped.
     */
    private boolean loadingMore = false;
    //dataProcessor
    private HomeFollowPagePresenter presenter;
    private String tabKey;
    private RelativeLayout tipView;
    private View bottomBgView;
    /**
     * This field and firstVisibleViewTop are captured each time scrolling goes idle and are read
     * by setRefreshing(true) to put the list back where the user left it.
     */
    private int firstVisiblePosition;
    private int firstVisibleViewTop;
    private int followingCount = 0;
    private FollowDislikeLayerView dislikeLayerView;
    private GridLayoutManager layoutManager;
    /**
     * Scroll bookkeeping: scrollStopTime stays 0 until the first idle state, and wasIdle makes
     * only the first DRAGGING state after IDLE count as the start of a new scroll.
     */
    private int lastVisiblePosition = 0;
    private long scrollStartTime = 0;
    private long scrollStopTime = 0;
    private boolean wasIdle = true;
    /**
     * Read from the "ISFROM_HALL" extra; when true, the bottom background is hidden and no bottom
     * padding is added, and the adapter receives the same flag.
     */
    private boolean fromHall = false;

    /**
     * The operation popup currently held; a new popup dismisses it first, and the close_page JS
     * handler dismisses it too.
     */
    private InKeH5Dialog h5Dialog;

    public HomeFollowView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        // The layout must be inflated before initViews looks up its children, and initData runs
        // first because the span lookup and the presenter both need itemModels to exist.
        setContentView(R.layout.main_hall_follow);

        ViewParam viewParam = getViewParam();
        // The containsKey check leaves fromHall at false when the extra is absent; getBoolean's
        // default covers a non-boolean value under that key.
        if (viewParam != null && viewParam.extras != null && viewParam.extras.containsKey("ISFROM_HALL")) {
            fromHall = viewParam.extras.getBoolean("ISFROM_HALL", false);
        }

        initData();
        initViews();
    }

    /**
     * Set by the NEED_TO_REFRESH_FOLLOW_DATA_DELAY event and consumed on the next onResume, giving
     * one refresh per flag.
     */
    private boolean pendingDelayRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        // The tip row is shown while system notifications are off for the app; tapping it opens
        // the device settings through onClick.
        if (!NotificationUtils.isNotificationEnabled(getContext())) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
        // This path calls presenter.refresh() directly, without the resetRequestTime() that
        // refresh() does first; the flag is cleared whether or not a refresh ran.
        if (this.pendingDelayRefresh && this.presenter != null) {
            presenter.refresh();
        }
        this.pendingDelayRefresh = false;

        sendDownShowTrack();

        if (!CollectionUtils.isEmpty(itemModels)) {
            int mFirstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int mLastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }
    }

    private void sendDownShowTrack() {
        //下拉展示埋点
        View expandView = findViewById(R.id.iv_home_follow_down_expand);
        // The "down expand" view being visible is the only condition for sending this tracking
        // event, so it fires again on every resume while the view stays visible.
        if (expandView.getVisibility() == View.VISIBLE) {
            TrackHallFollowDown trackHallFollowDown = new TrackHallFollowDown();
            Trackers.sendTrackData(trackHallFollowDown);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onShow() {
        // Uses the inherited loaded flag, so the first refresh happens lazily the first time the
        // tab is shown rather than in init.
        if (!this.loaded) {
            this.refresh();
        }
        super.onShow();
    }

    private void initViews() {
        tipView = (RelativeLayout) findViewById(R.id.tip);
        tipView.setOnClickListener(this);

        dislikeLayerView = new FollowDislikeLayerView(getContext());

        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);
        // Six spans let getSpanCountForType mix layouts: a span size of 2 gives three items per
        // row, the default of 3 gives two per row, and 6 fills the row.
        layoutManager = new GridLayoutManager(getContext(), 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Looks up the type from itemModels by adapter position, so an item added to the
                // adapter but not to itemModels would throw here during layout.
                int type = itemModels.get(position).getType();
                return getSpanCountForType(type);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HomeFollowDecoration(getContext(), 4, 4));
        recyclerView.getItemAnimator().setChangeDuration(0);//取消change时候的动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//防止刷新闪烁
        // Used only to get the last visible position when deciding whether the list is near its
        // end.
        recycleViewHelper = RecyclerLoadMoreHelper.create(recyclerView);

        //act send tabKey,parseTabKey
        if (getViewParam() != null && getViewParam().extras != null && getViewParam().extras.containsKey("TAB_KEY")) {
            tabKey = getViewParam().extras.getString("TAB_KEY");
        } else {
            tabKey = "follow";
        }
        adapter = new HomeFollowAdapter(getContext(), tabKey, true, fromHall);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll, in either direction, removes an open dislike layer so it does not
                // stay attached while its row moves away.
                removeDislikeLayer();

                if (dy > 0) {//上滑
                    if (loadingMore) return;
                    int totalItemCount = adapter.getItemCount();
                    int lastVisibleItem = recycleViewHelper.getLastVisibleItemPosition();
                    // With 40 items, a last visible position of 34 meets 34 >= 40 - 6 and sets
                    // loadingMore.
                    if (lastVisibleItem >= totalItemCount - 6) {
                        loadingMore = true;
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (layoutManager != null) {
                    // A fling that goes SETTLING then DRAGGING again has wasIdle false, so it does
                    // not reset the start time or report a stay.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && wasIdle) {
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        scrollStartTime = System.currentTimeMillis();
                        if (scrollStopTime > 0) {
                            // The reported stay is the time the list sat idle: if it stopped at
                            // 10000 ms and dragging starts at 13500 ms, 3500 is sent.
                            trackFeedStay(System.currentTimeMillis() - scrollStopTime);
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scrollStopTime = System.currentTimeMillis();

                        // Both positions can be NO_POSITION (-1) when nothing is laid out;
                        // trackRecShow and the early return below handle that case.
                        final int first = layoutManager.findFirstVisibleItemPosition();
                        final int last = layoutManager.findLastVisibleItemPosition();

                        //推荐位数据上报
                        trackRecShow(first, last);

                        firstVisiblePosition = first;
                        View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
                        if (firstView != null) {
                            firstVisibleViewTop = firstView.getTop();

                            // A negative top means the row is partly scrolled off; storing the
                            // hidden height as a positive value lets setRefreshing scroll by it.
                            // For example, a top of -120 is stored as 120, and after a refresh
                            // scrollToPosition(first) followed by scrollBy(…, 120) recreates the
                            // offset.
                            if (firstVisibleViewTop < 0) {
                                firstVisibleViewTop = -firstVisibleViewTop;
                            }
                        }
                        Logger.info("FindScrollChange", "mFirstVisableViewTop = " + firstVisibleViewTop + "   mFirstVisableIndex = " + firstVisiblePosition);
                        // Both positions are NO_POSITION when nothing is visible. trackRecShow,
                        // called above, checks for negatives on its own.
                        if (RecyclerView.NO_POSITION == first || RecyclerView.NO_POSITION == last) {
                            return;
                        }

                        onVisibleRange(first, last);
                    }
                    // Updated for every state change so the next DRAGGING knows whether it starts
                    // from rest.
                    wasIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
                }
            }
        });
        pullRefreshView = (BetterPullToRefresh) findViewById(R.id.pull_refresh);
        pullRefreshView.setPtrHandler(new RefreshHandler(pullRefreshView, 0) {
            @Override
            public void onRefresh(PtrFrameLayout ptrFrameLayout) {
                // Goes through refresh(), so a pull resets the presenter's request time before
                // reloading.
                HomeFollowView.this.refresh();
                //去掉反馈布局
                removeDislikeLayer();
            }
        });
        bottomBgView = findViewById(R.id.main_fragment_bottom_bg_view);

        // Outside the hall, the pull container gets bottom padding equal to the dimens_dip_49
        // dimension so the last rows are not covered by the visible bottom background.
        if (fromHall) {//处理大厅下的mainview
            bottomBgView.setVisibility(View.GONE);
        } else {
            pullRefreshView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.dimens_dip_49));
            bottomBgView.setVisibility(View.VISIBLE);
        }

        //删除某一条直播的监听
        adapter.setOnDislikeActionListener(new HomeFollowAdapter.DislikeListener() {
            @Override
            public void onDislike(int dislikePosition, LiveModel liveModel) {
                //发送EventBus去过滤本条数据
                EventBus.getDefault().post(new KickUserEvent(dislikePosition, liveModel.creator.id, liveModel.id, liveModel.token,
                    getResources().getString(R.string.dislike_reason)));
            }
        });
        // Starts the chain loadRelationNum → relationNumCallback → loadFollowMaxNum →
        // followMaxCallback → showFollowTabPopup.
        loadRelationNum();
    }

    private void onVisibleRange(int start, int end) {
        for (int position = start; position <= end; position++) {

        }
    }

    /**
     * Detaches the shared dislike layer from whatever parent holds it; if it is not attached,
     * nothing happens. It is called on scroll, on pull-to-refresh and for CountEvent 1.
     */
    private void removeDislikeLayer() {
        ViewParent parent = dislikeLayerView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(dislikeLayerView);
        }
    }


    /**
     * Out of the six grid spans, type 9 takes 2 (three per row), the listed full-row types take 6,
     * and every other type takes 3 (two per row).
     */
    private int getSpanCountForType(int type) {
        int spanCount = 3;
        if (type == 9) {
            spanCount = 2;
        } else if (type == 11     //以下类型占满整行
            || type == 12
            || type == 14
            || type == 15
            || type == 13
            || type == 1
            || type == 2
            || type == 3
            || type == 4
            || type == 7
            || type == 18
            || type == 21) {
            spanCount = 6;
        }
        return spanCount;
    }

    @Override
    public void onClick(View v) {
        // The tip view is the only view registered with this listener, so it is the only case.
        switch (v.getId()) {
            case R.id.tip://推送消息提示
                TrackHallFollowPush trackHallFollowPush = new TrackHallFollowPush();
                Trackers.sendTrackData(trackHallFollowPush);
                openSettings();
                break;
        }
    }

    private void initData() {
        // The presenter keeps this same list instance, so the list must not be replaced later or
        // the presenter and the adapter would diverge.
        itemModels = new ArrayList<>();
        presenter = new HomeFollowPagePresenter(this, itemModels);
    }

    public void refresh() {
        // Resetting the request time before refreshing makes the presenter treat this as a fresh
        // load.
        presenter.resetRequestTime();
        presenter.refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration happens before super and unregistration after it, so events are received
        // only while the view is attached to a window.
        registerBus();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterBus();
    }

    /**
     * Called by the presenter after it has changed itemModels. The first call attaches the adapter
     * to the list, and later calls redraw everything. When isUpdate is true, the position saved at
     * the last idle scroll is restored.
     */
    @Override
    public void setRefreshing(boolean isUpdate) {

        if (recyclerView.getAdapter() == null) {
            adapter.setItems(itemModels);
            adapter.setFirstRecommendIndex(presenter.getRecommendTitleIndex());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setFirstRecommendIndex(presenter.getRecommendTitleIndex());
            adapter.notifyDataSetChanged();
        }
        if (isUpdate) {
            // Jumping to the saved item and then scrolling by its saved hidden height puts the
            // same pixel at the top as before the data change.
            recyclerView.scrollToPosition(firstVisiblePosition);
            recyclerView.scrollBy(recyclerView.getScrollX(), firstVisibleViewTop);
            Logger.info("FindScrollChange", "scrollBy " + firstVisibleViewTop + "mFirstVisableIndex = " + firstVisiblePosition);
        }
    }

    /**
     * Estimates the scroll distance by assuming every item before the first visible one has that
     * view's height: position 10, height 200 and top -50 give 10 * 200 + 50 = 2050. It returns 0
     * with no layout manager or no visible child.
     */
    public int getScollYDistance() {
        int position;
        int scrollY;
        if (layoutManager == null) {
            scrollY = 0;
        } else {
            position = layoutManager.findFirstVisibleItemPosition();
            View firstVisiableChildView = layoutManager.findViewByPosition(position);
            if (firstVisiableChildView == null) {
                //列表为空时没有可见的子View
                scrollY = 0;
            } else {
                int itemHeight = firstVisiableChildView.getHeight();
                scrollY = (position) * itemHeight - firstVisiableChildView.getTop();
            }
        }
        return scrollY;
    }

    @Override
    public void stopRefresh() {
        if (pullRefreshView != null) {
            pullRefreshView.refreshComplete();
        }
    }

    private void registerBus() {
        // Both registrations share one guard, so repeated attaches register the bus subscriber and
        // the message 1002 listener only once, and they are always removed together.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            MessageDispatcher.getInstance().register(1002, eventListener);
        }

    }

    private void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            MessageDispatcher.getInstance().unregister(1002, eventListener);
        }

    }

    /**
     * 回到顶部并触发下拉刷新
     */
    public void scrollToTopAndRefresh() {
        // autoRefresh starts the pull animation, which reaches the PtrHandler's onRefresh and then
        // refresh().
        recyclerView.scrollToPosition(0);
        pullRefreshView.autoRefresh();
    }

    /**
     * The three event strings are separate: "NEED_TO_REFLESH_FOLLOW_DATA" scrolls to the top with
     * a visible pull refresh, "NEED_TO_REFRESH_FOLLOW_DATA" reloads silently, and the _DELAY
     * variant defers the reload to the next onResume.
     */
    public void onEventMainThread(EventTypeEvent typeEvent) {
        if ("NEED_TO_REFLESH_FOLLOW_DATA".equals(typeEvent.eventType)) {
            scrollToTopAndRefresh();
        }
        if ("NEED_TO_REFRESH_FOLLOW_DATA".equals(typeEvent.eventType)) {
            refresh();
        }
        if ("NEED_TO_REFRESH_FOLLOW_DATA_DELAY".equals(typeEvent.eventType)) {
            this.pendingDelayRefresh = true;
        }
    }

    /**
     * Acts on the progress row whose index comes from the presenter, ignoring the event when that
     * index is -1 or beyond the adapter. Count 1 removes the row, scrolls to the top and reloads;
     * count 2 only redraws the row; count 3 removes it without reloading. The item count is read
     * before any removal.
     */
    public void onEventMainThread(final CountEvent event) {
        if (event == null) {
            return;
        }
        int size = adapter.getItemCount();
        int index = presenter.getProgressIndex();
        switch (event.count) {
            case 1:
                if (index != -1 && index < size) {
                    adapter.removeItem(index);
                    adapter.notifyItemRangeChanged(index, size - index);
                    recyclerView.scrollToPosition(0);
                    refresh();
                    removeDislikeLayer();
                }
                break;
            case 2:
                if (index != -1 && index < size) {
                    adapter.notifyItemChanged(index);
                }
                break;
            case 3:
                if (index != -1 && index < size) {
                    adapter.removeItem(index);
                    adapter.notifyItemRangeChanged(index, size - index);
                }
                break;
        }
    }

    public void onEventMainThread(final TypeToggleEvent event) {
        // A null tab key or a null event type matches any tab; otherwise the keys are compared
        // ignoring case, and only a match toggles pull-to-refresh.
        if (tabKey == null || event.type == null || tabKey.equalsIgnoreCase(event.type)) {
            if (pullRefreshView != null) pullRefreshView.setPullRefreshEnable(event.enable);
        }
    }

    //删除一条直播
    public void onEventMainThread(KickUserEvent kickUserEvent) {
        // The event is ignored unless the position is still inside the list and the row there is a
        // HallItemModel whose creator id equals the event's uid, so a stale position pointing at
        // another streamer removes nothing.
        if (kickUserEvent != null && kickUserEvent.uid != 0 && adapter != null && !CollectionUtils.isEmpty(itemModels)) {
            if (kickUserEvent.position > itemModels.size() - 1) {
                return;
            }
            Object object = itemModels.get(kickUserEvent.position).getData();
            if (object == null || !(object instanceof HallItemModel)) {
                return;
            }
            HallItemModel itemModel = (HallItemModel) object;
            if (itemModel.live == null || itemModel.live.creator == null) {
                return;
            }
            if (itemModel.live.creator.id == kickUserEvent.uid) {
                // The row is removed from itemModels first so the adapter and the span lookup see
                // the shorter list; the removed model is then attached to the event for the
                // presenter's delete call along with the reason.
                RecyclerItemModel remove = itemModels.remove(kickUserEvent.position);
                setRefreshing(false);
                adapter.notifyItemRemoved(kickUserEvent.position);
                kickUserEvent.holder = remove;
                presenter.deleteRecommendLive2(kickUserEvent, kickUserEvent.reason);
            }
        }
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(ExitSignal o) {
        if (o != null) {
            presenter.refreshShownLives(true);//退出直播间时重新刷新模块
        }
    }

    public void onEventMainThread(OpenStateEvent openStateEvent) {
        if (presenter != null) {//刷新推荐数据
            presenter.onStateChanged(openStateEvent);
        }
    }


    public void showOperationDialog(final OperationDetailModel operationDetailModel) {
        // The shared OperationDialogState flag blocks a second operation popup while one is
        // showing, and a popup without content is never shown.
        if (OperationDialogState.getInstance().isShowing() || operationDetailModel == null || operationDetailModel.getContent() == null) {
            return;
        }
        if (h5Dialog != null && h5Dialog.isShowing()) {
            h5Dialog.dismiss();
        }
        // 标识弹窗被显示
        OperationDialogState.getInstance().setShowing(true);
        InKeH5DialogParams params = presenter.buildOperationDialogParams(operationDetailModel);
        InKeH5Service h5Service = InKeService.getInstance().getInKeH5Service();
        try {
            // The JS handlers are registered by name on each call, and each one captures the model
            // of the popup being shown; a registration failure is logged and the dialog is still
            // shown.
            h5Service.registerH5Handler("open_page", new OpenH5Callback(operationDetailModel));
        } catch (InKeJsException e) {
            Log.e(TAG, e.getMessage());
            ThrowableExtension.printStackTrace(e);
        }

        try {
            h5Service.registerH5Handler("close_page", new CloseH5Callback(operationDetailModel));
        } catch (InKeJsException e) {
            Log.e(TAG, e.getMessage());
            ThrowableExtension.printStackTrace(e);
        }
        // 弹窗展示
        h5Dialog = h5Service.showInKeH5Dialog(getContext(), params);
        //  弹窗被销毁
        if (h5Dialog != null) {
            h5Dialog.setDismissListener(new InKeH5Dialog.OnDialogDismissListener() {
                @Override
                public void onDialogDismissListener() {
                    // Every dismissal, whether from the close_page handler or from the user,
                    // clears the showing flag and reports the popup id as clicked.
                    OperationDialogState.getInstance().setShowing(false);
                    //上报该运营窗口已被点击
                    OperationPopApi.reportPopupClicked(operationDetailModel.getId(), null)
                        .subscribe(new DefaultSubscriber(TAG + " clickOperationWindow showWebViewWindow"));
                }
            });
        } else {
            // No dialog was created, so the flag is reset at once to let a later popup through.
            OperationDialogState.getInstance().setShowing(false);
        }
    }

    /**
     * On success this stores the following count and then asks for the follow maximum; on failure
     * the chain stops and no popup is considered.
     */
    protected HttpCallback<BeanResponse<UserNumrelationsModel>> relationNumCallback =
        new HttpCallback<BeanResponse<UserNumrelationsModel>>() {
            @Override
            public void onSuccess(BeanResponse<UserNumrelationsModel> response) {
                handleResponse(response);
            }

            @Override
            public void onFail(int code, String msg) {
            }

            public void handleResponse(ObjectResponse<UserNumrelationsModel> response) {
                UserNumrelationsModel model = response.getData();
                if (model != null) {
                    followingCount = model.num_followings;
                    loadFollowMaxNum();
                }
            }
        };


    /**
     * Second step of the chain: it compares the maximum against followingCount saved by
     * relationNumCallback; a failed request or null data shows nothing.
     */
    protected HttpCallback<BeanResponse<UserFollowMaxModel>> followMaxCallback =
        new HttpCallback<BeanResponse<UserFollowMaxModel>>() {
            @Override
            public void onSuccess(BeanResponse<UserFollowMaxModel> response) {
                handleResponse(response);
            }

            @Override
            public void onFail(int code, String msg) {

            }

            public void handleResponse(ObjectResponse<UserFollowMaxModel> response) {
                UserFollowMaxModel model = response.getData();
                if (model != null) {
                    // The popup is considered when the maximum is at least the following count,
                    // for example a maximum of 500 against 120 followings.
                    int realMax = model.max;
                    if (realMax >= followingCount) {
                        showFollowTabPopup();
                    }

                }
            }
        };

    public void loadRelationNum() {
        // Both requests run only for a logged-in user; the result reaches the callback that is
        // passed in, and subscribe() only starts the request.
        if (UserManager.getInstance().isLoggedIn()) {
            UserInfoCtrl.getRelationNum(this.relationNumCallback, UserManager.getInstance().getUid()).subscribe();
        }
    }

    public void loadFollowMaxNum() {
        if (UserManager.getInstance().isLoggedIn()) {
            UserInfoCtrl.getFollowMaxNum(this.followMaxCallback).subscribe();
        }
    }


    public void showFollowTabPopup() {
        try {
            // The popup needs the "followtab_popup" switch on and a non-empty FOLLOWTAB_POPUP link
            // that differs from the link saved under FIRST_SHOW_H5_IN_FOLLOW, so each new link is
            // offered once and the saved value persists in preferences. Any Exception thrown along
            // the way is caught and dropped, so a failure here does not reach the view.
            boolean isOpen = ServiceInfoManager.getInstance().isSwitchEnabledForUser("followtab_popup");
            if (isOpen) {
                String launchLink = ServiceInfoManager.getInstance().getServiceUrl("FOLLOWTAB_POPUP");

                //弹窗
                String lastFirstShowLink = PreferenceManager.getInstance().getString("FIRST_SHOW_H5_IN_FOLLOW", "");

                if (!TextUtils.isEmpty(launchLink) && !launchLink.equals(lastFirstShowLink)) {
                    // 初始化数据
                    OperationDetailModel operationDetailModel = new OperationDetailModel();
                    OperationPopContent operationPopContent = new OperationPopContent();
                    operationPopContent.setLink(launchLink);
                    operationDetailModel.setContent(operationPopContent);
                    // A locally built model carrying only the link and the "full" show mode,
                    // passed through the same path as a server-sent operation popup.
                    operationDetailModel.setShow_mode("full");
                    // 显示窗口
                    showOperationDialog(operationDetailModel);
                    // 更新中心数据
                    PreferenceManager.getInstance().putString("FIRST_SHOW_H5_IN_FOLLOW", launchLink);
                    PreferenceManager.getInstance().commit();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Registered under message 1002 together with the EventBus subscription; any such message
     * makes the presenter drop its cached data, whatever the message arguments are.
     */
    private MessageListener eventListener = new MessageListener() {
        @Override
        public void handleMessage(int msgId, int msg1, int msg2, Object obj) {
            //收到消息时清除缓存数据
            HomeFollowView.this.presenter.clearAll();
        }
    };

    /**
     * 打开系统设置
     */
    private void openSettings() {
        // Opens the general system settings screen; it must be started from this view's context,
        // so the view has to be attached to an activity.
        Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
        getContext().startActivity(mIntent);
    }


    /**
     * Adds spacing by item type. Type 9 uses setEdgeOffsets; types 8 and 16 alternate margins by
     * position parity; type 13 gets only bottom space; every other type gets no offset. With an
     * itemSpace of 18 px, an even-position type 8 gets left 18 and right 9, and an odd one gets
     * left 9 and right 18, so neighbours together leave 18 between them.
     */
    private class HomeFollowDecoration extends RecyclerView.ItemDecoration {
        int itemSpace;

        HomeFollowDecoration(Context context, int mEdgeSpace, int bottomSpace) {
            // The spacing is a fixed 6 dp converted to pixels once at construction.
            itemSpace = DensityUtils.dpToPx(context, 6f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Positions from views being removed can be NO_POSITION or beyond the current list, so
            // those get no offset instead of an index error.
            if (position < 0 || position >= itemModels.size()) {
                return;
            }
            int type = itemModels.get(position).getType();
            if (type == 9) {
                setEdgeOffsets(outRect, position);
            } else if (type == 8 || type == 16) {
                if (position % 2 == 0) {//偶数位置
                    outRect.left = itemSpace;
                    outRect.right = itemSpace / 2;
                } else {//奇数位置
                    outRect.left = itemSpace / 2;
                    outRect.right = itemSpace;
                }
                outRect.bottom = itemSpace;
            } else if (type == 13) {
                outRect.bottom = itemSpace;
            }
        }


        private void setEdgeOffsets(Rect outRect, int position) {
            // The type 9 item sitting at the presenter's recommend title index gets space on both
            // sides, and the others only on the right, so a row of three ends up with even outer
            // edges.
            if (position - presenter.getRecommendTitleIndex() == 0) {//居边
                outRect.left = itemSpace;
                outRect.right = itemSpace;
            } else {
                outRect.right = itemSpace;
            }
            outRect.bottom = itemSpace;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Walks the visible range and sends one TrackFollowRecShow for the hall items that have a
     * live. Each pick entrance in view also sends its own pick event. Positions are reported
     * 1-based, so visible items 3 to 5 give pos "4", "5" and "6", and a live without a creator is
     * reported with uid "0". Nothing is sent when the range is negative or holds no hall lives.
     */
    private void trackRecShow(final int minNum, final int maxNum) {
        if (minNum < 0 || maxNum < 0) {
            return;
        }
        List<TrackFollowRecShow.Info> infoArray = new ArrayList<>();
        for (int i = minNum; i <= maxNum; i++) {
            final RecyclerItemModel itemModel = itemModels.get(i);
            if (itemModel != null && itemModel.getData() instanceof FollowPickEntranceModel.FollowPickEntranceData) {
                //关注主播精选入口
                trackFollowPick();
            } else if (itemModel != null && itemModel.getData() instanceof HallItemModel) {
                HallItemModel hallItemModel = (HallItemModel) itemModel.getData();
                if (hallItemModel.live != null) {
                    TrackFollowRecShow.Info info = new TrackFollowRecShow.Info();
                    info.pos = String.valueOf(i + 1);
                    info.token = hallItemModel.live.token;
                    info.live_id = hallItemModel.live.id;
                    info.live_uid = String.valueOf(hallItemModel.live.creator == null ? 0 : hallItemModel.live.creator.id);
                    infoArray.add(info);
                }
            }
        }
        if (CollectionUtils.isEmpty(infoArray)) {
            return;
        }
        TrackFollowRecShow trackFollowRecShow = new TrackFollowRecShow();
        trackFollowRecShow.infos = infoArray;
        Trackers.getTracker().track(trackFollowRecShow);
    }

    private void trackFollowPick() {
        TrackFollowPick trackFollowPick = new TrackFollowPick();
        Trackers.sendTrackData(trackFollowPick);
    }

    public void trackFeedStay(long stayTime) {
        TrackFeedNewShowStay trackFeedNewShowStay = new TrackFeedNewShowStay();
        trackFeedNewShowStay.stay_duration_ms = String.valueOf(stayTime);
        trackFeedNewShowStay.tab_key = tabKey;
        trackFeedNewShowStay.infos = new ArrayList<>();
        // Clamping turns NO_POSITION (-1) into 0 and caps the end at the last list index, so the
        // loop cannot index outside itemModels.
        int fv = Math.max(this.layoutManager.findFirstVisibleItemPosition(), 0);
        int lv = Math.min(this.layoutManager.findLastVisibleItemPosition(), this.itemModels.size() - 1);
        for (int i = fv; i <= lv; i++) {
            RecyclerItemModel itemModel = itemModels.get(i);
        }
        Trackers.getTracker().track(trackFeedNewShowStay);
    }

    /**
     * Handles the JS "open_page" call: the input's string form is parsed as JSON into
     * HomeShareResultJsEntity, and a non-empty url is opened in the in-app web activity; null
     * input, a parse result of null or an empty url do nothing.
     */
    private class OpenH5Callback implements InKeH5Service.InKeJsNativeRespCallback {
        private OperationDetailModel operationModel;

        OpenH5Callback(OperationDetailModel operationDetailModel) {
            this.operationModel = operationDetailModel;
        }

        @Override
        public void response(Object input, InKeH5Service.InKeJsResponseCallback output) {
            //处理js回调
            if (input != null && this.operationModel != null) {
                String jsonValue = input.toString();
                HomeShareResultJsEntity resultJsEntity = JsonUtils.fromJson(jsonValue, HomeShareResultJsEntity.class);
                if (resultJsEntity != null && !TextUtils.isEmpty(resultJsEntity.url)) {
                    WebKitParam param = new WebKitParam(resultJsEntity.url);
                    InKeWebActivity.openLink(getContext(), param);
                }
            }
        }
    }

    /**
     * Handles the JS "close_page" call by dismissing the current dialog, which runs the dismiss
     * listener set in showOperationDialog and so clears the showing flag and reports the click.
     */
    private class CloseH5Callback implements InKeH5Service.InKeJsNativeRespCallback {
        private OperationDetailModel operationModel;

        CloseH5Callback(OperationDetailModel operationDetailModel) {
            this.operationModel = operationDetailModel;
        }

        @Override
        public void response(Object input, InKeH5Service.InKeJsResponseCallback output) {
            //处理js回调 关闭弹窗
            if (h5Dialog != null) {
                h5Dialog.dismiss();
            }
        }
    }
}
