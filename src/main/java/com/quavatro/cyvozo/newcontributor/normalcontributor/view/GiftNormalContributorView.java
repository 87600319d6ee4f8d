/*
 * Shows one gift-contributor ranking as a pull-to-refresh list, with the first three entries in a
 * header row and the rest as rows below it. The type chosen at construction or through setType
 * picks the ranking period sent to ContributeListCtrl. onLoad builds the views, and markReady
 * (also run on pull-to-refresh) requests a first page of 20, whose response fills the header and
 * rows through ContributorListCallback. Scrolling to the bottom pages further entries through
 * LoadMoreCallback until a page is short or the 100-item cap is passed. Hide and switch-state
 * events, registered with GiftContributorShareUtils for type 2, update the same shared lists, the
 * header and the self view.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.ui.recycleview.wrapper.HeaderAndFooterWrapper;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.newcontributor.ContributorLog;
import com.quavatro.cyvozo.newcontributor.gift.GiftContributorShareUtils;
import com.quavatro.cyvozo.newcontributor.normalcontributor.adapter.GiftNormalContributorAdapter;
import com.quavatro.cyvozo.newcontributor.widget.GiftContributorSelfView;
import com.quavatro.cyvozo.user.account.contribution.list.ContributeListCtrl;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorBoardModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * A CyvoZoBaseView whose onLoad must run before markReady, because the request and its callbacks
 * use the views, lists and subscription set built there.
 */
public class GiftNormalContributorView extends CyvoZoBaseView {
    /**
     * Ranking kind: 1 day, 2 week, 3 month, 4 all, 5 charm, and any other value falls back to
     * month in requestContributors; 4 also adds the title bar and 2 the self view.
     */
    private int type;

    private InkePullToRefresh refreshLayout;
    private RecyclerView recyclerView;
    private SafeLinearLayoutManager layoutManager;
    private LinearLayout selfContainer;

    private HeaderAndFooterWrapper wrapper;
    private GiftNormalContributorAdapter adapter;

    /**
     * Every entry loaded so far in server order, top three included, so its size is the offset for
     * the next page.
     */
    private ArrayList<GiftContributorModel> restContributions;
    /**
     * Rows listed under the header: the first page minus its top three. Row index i is list
     * position i + 1 because of the header row.
     */
    private ArrayList<GiftContributorModel> contributions;

    /**
     * Only set here, so sharing always passes "all" whatever the type.
     */
    private String rankType = "all";
    private UserModel user;
    private LiveModel liveModel;
    private GiftContributorSelfView selfView;
    /**
     * Data of the latest response, from the first page or a later one, since both callbacks
     * overwrite it.
     */
    private GiftContributorListModel listModel;

    private String from;

    /**
     * wasIdle:是否是闲置的
     * hasMore:是否有多恨多的数据
     * isLoading:是否正在加载
     * isOwner:登录的用户id是否等于直播room的creator的id
     */
    private boolean isRefreshing = true;
    private boolean wasIdle = true;
    /**
     * Cleared when a page has fewer than 20 entries or paging passes the cap; reset to true at the
     * start of every request.
     */
    private boolean hasMore = true;
    /**
     * Set by onRequestStart and cleared by the response handlers, so loadMore does not issue a
     * second request while one is pending.
     */
    private boolean isLoading = false;
    private boolean isOwner = false;

    /**
     * 进入保存起来的listModel与type的map集合，便于分享时使用
     * setShareCallBack(new ContributorDataCallback)
     */
    private Map<Integer, GiftContributorListModel> contributorsByType = new HashMap<>();

    /**
     * 列表上方header view
     */
    private GiftNormalContributorHeader header;

    /**
     * main callbacks 分别对应网络请求
     */
    private ContributorListCallback listCallback = new ContributorListCallback();
    private LoadMoreCallback loadMoreCallback = new LoadMoreCallback();
    private CompositeSubscription subscriptions;
    /**
     * Id of the logged-in user, sent with every request; it stays 0 when nobody is logged in.
     */
    private int userId;
    /**
     * Receives contributorsByType after each successful first-page response.
     */
    private ContributorDataCallback shareCallBack;
    /**
     * Told the open state from each first-page response and from switch-state changes.
     */
    private OpenStateCallback callBack;

    public GiftNormalContributorView(Context context) {
        super(context);
    }

    public GiftNormalContributorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets type before onLoad, so the title bar, self view and header built there match it.
     */
    public GiftNormalContributorView(Context context, int type) {
        super(context);
        this.type = type;
    }

    /**
     * 关注分享按钮点击请求的缓存数据
     */
    public void setShareCallBack(ContributorDataCallback shareCallBack) {
        this.shareCallBack = shareCallBack;
    }

    /**
     * The header only exists after onLoad, so before that only the field changes and the header
     * picks up the type when it is created.
     */
    public void setType(int type) {
        this.type = type;
        if (header != null) {
            header.setType(type);
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // 初始化
        setContentView(R.layout.gift_contributor_normal_list);
        initData();
        initTitleBar();
        initRecyclerView();

        // Only the week ranking gets the self view and the hide and state callbacks that go with
        // it.
        if (type == 2) {
            initSelfView();
        }

    }

    private void initTitleBar() {
        // The all-time ranking alone shows a title bar, with a link to a privilege web page and a
        // share button.
        if (type == 4) {
            GlobalTitleBar titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setTitle(AppContexts.getString4(R.string.total_contributor_name));
            titleBar.setStyle(3);
            titleBar.setOnSubClick(() -> {
                RequestParams requestParams = new RequestParams("https://web.example/innerapp/rank-privilege/index/index.html?from=banner&inkewtype=web&inkewid=rank_privilege&inkewname=rank_privilege_201806&iksonic=1");
                WebKitParam webKitParam = new WebKitParam("", requestParams);
                InKeWebActivity.openLink(getContext(), webKitParam);
                ContributorLog.trackPrivilegeClick();
            });
            titleBar.setVisibleTitleBarView(View.GONE);
            // Shares the cached data for this type, which is null until a first page has loaded.
            titleBar.setOnRbtnClick(() -> {
                GiftContributorShareUtils.showContributorShare(getContext(), contributorsByType.get(type), user, rankType, isOwner);
            });
        }
    }

    /**
     * The self view shows the logged-in user's own ranking entry; its hide toggle and clicks feed
     * back into the list and header.
     */
    private void initSelfView() {
        selfContainer = (LinearLayout) findViewById(R.id.gift_contributor_new_list_self_llyt);
        selfView = new GiftContributorSelfView(getContext());
        selfContainer.addView(selfView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        /**
         * 刷新列表头部的贡献榜
         * 贡献榜列表，前三贡献榜，壕贡献榜
         * 开启隐身，根据uid来判定
         * 开启隐身-》 关闭隐身
         */
        GiftContributorShareUtils.addVisibleCallBack(new GiftContributorSelfView.HideChangeListener() {
            @Override
            public void onHideChanged(boolean isSelected, int uid) {
                // Finds the user by uid in all loaded entries and flips their hide flag: an
                // unselected toggle hides (1), a selected one shows (0).
                if (restContributions.size() != 0) {

                    for (int i = 0; i < restContributions.size(); i++) {
                        GiftContributorModel beforeHideBean = restContributions.get(i);
                        if (beforeHideBean != null && beforeHideBean.user != null && beforeHideBean.user.id == uid) {
                            if (!isSelected) {
                                beforeHideBean.hide = 1;
                            } else {
                                beforeHideBean.hide = 0;
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    // Rebuilds the header from the first three entries, so a change to a top-three
                    // user shows there too.
                    extractTopThree(restContributions);
                }

                // Keeps the user's own board entry in step with the flag just set on the list
                // entry.
                if (listModel != null && listModel.my_board_info != null) {
                    if (!isSelected) {
                        listModel.my_board_info.setHide(1);
                    } else {
                        listModel.my_board_info.setHide(0);
                    }

                }
                // Needs liveModel.creator to be non-null; the false first argument is what
                // separates this rebind from the one made after a response, which passes true.
                selfView.bindData(false, listModel, liveModel.creator.id, isOwner);
            }
        });


        selfView.setClickListener(new GiftContributorSelfView.ContributorClickListener() {
            @Override
            public void onClicked(GiftContributorBoardModel model) {
                if (model == null || model.getUser() == null) {
                    return;
                }
                // A rank of -1 or an empty latest page means there is nowhere to scroll to.
                if (listModel == null ||
                        listModel.contributions == null ||
                        listModel.contributions.size() == 0 ||
                        model.getRank() == -1) {
                    return;
                }

                // 在列表中找到自己的位置并滚动过去
                int targetPosition = -1;
                // Matched by user id within the rows the adapter lists, across all loaded pages.
                // The header row is added to the index passed to smoothScrollToPosition.
                int targetId = model.getUser().id;
                // Only the rows are searched, so a top-three user is not found here and is handled
                // by the header case below.
                for (int i = 0; i < contributions.size(); i++) {
                    GiftContributorModel temp = contributions.get(i);
                    if (temp == null ||
                            temp.user == null ||
                            targetId != temp.user.id) {
                        continue;
                    }
                    targetPosition = i;
                    break;
                }

                // The top three (rank 0 to 2) are not rows but the header row at position 0.
                if (targetPosition == -1) {
                    // For example, rank 1 is not among the rows, so the list scrolls to the header
                    // at position 0; a missing user with rank 3 or more does not scroll at all.
                    if (model.getRank() < 3) recyclerView.smoothScrollToPosition(0);
                    return;
                }

                GiftContributorModel bean = contributions.get(targetPosition);

                if (bean == null) return;

                // For example, a match at row index 4 scrolls to position 5, one past the header.
                recyclerView.smoothScrollToPosition(targetPosition + 1);

            }

            @Override
            public void onSwitchChanged(int state) {
                if (wrapper == null || header == null) return;

                // Worked out the same way as in extractTopThree, so the header tip follows the
                // same owner-and-type rule.
                boolean showHeaderTip = isOwner && type == 4;
                header.setHideTipVisibility(showHeaderTip, state);
                wrapper.refresh();

            }
        });

        selfView.setSurferRankVisible(true);

        String from = getViewParam().soucreFrom;
        selfView.setFrom(from);

        selfView.setType(type);

        // Registers this view for switch state; getState returns the type, which identifies the
        // registration, and 4 is the type that onDetachedFromWindow removes again.
        GiftContributorShareUtils.addStateCallBack(new GiftContributorSelfView.SwitchStateProvider() {
            @Override
            public void setState(int state) {
                selfView.setHostSwitchState(state);
                if (callBack != null) {
                    callBack.onOpenStateChanged(state);
                }
            }

            @Override
            public int getState() {
                return type;
            }
        });
    }

    /**
     * Reads the room and the viewed user from the view parameters and works out ownership; it must
     * run before the requests, which use liveModel and userId.
     */
    private void initData() {
        this.isRefreshing = true;
        this.subscriptions = new CompositeSubscription();

        createPageLoader((ViewGroup) findViewById(R.id.container));
        liveModel = (LiveModel) getViewParam().data;

        // The viewed user is optional; without extras it stays null and is passed to sharing as
        // null.
        if (getViewParam().extras != null) {
            user = (UserModel) getViewParam().extras.getParcelable(UserModel.class.getName());
        }

        // isOwner becomes true only when the logged-in user's id equals the room creator's id; the
        // adapter, header tip and self view all read it.
        if (UserManager.getInstance().isLoggedIn()) {
            UserModel userSessionManager = UserManager.getInstance().getCurrentUser();
            if (userSessionManager != null && liveModel.creator != null) {
                userId = userSessionManager.id;
                if (userId == liveModel.creator.id) {
                    isOwner = true;
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        refreshLayout = ((InkePullToRefresh) findViewById(R.id.gift_contributor_normal_pulltorefresh));
        recyclerView = (RecyclerView) findViewById(R.id.gift_contributor_normal_recycleview);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        layoutManager = new SafeLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GiftNormalContributorAdapter(getContext(), isOwner);

        // The header is added through the wrapper, and setting the wrapper as the adapter below
        // replaces the plain adapter set just before.
        wrapper = new HeaderAndFooterWrapper(adapter);

        recyclerView.setAdapter(adapter);

        // Both lists are created empty here and later cleared and refilled in place, never
        // replaced, so the list given to the adapter stays the same one.
        contributions = new ArrayList<>();
        restContributions = new ArrayList<>();
        adapter.setItems(contributions);

        // One header view holds the top three and is refreshed through wrapper.refresh.
        header = new GiftNormalContributorHeader(getContext(), type);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wrapper.addHeaderView(header);
        recyclerView.setAdapter(wrapper);

        // Paging starts out allowed; the first response may clear it.
        hasMore = true;

        //刷新事件，会刷新全部列表。开关的状态也会重新赋值，用户的状态暂时不会改变
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Marks the request as a full reload, so the loading indicator, error page and
                // refresh stop apply to it.
                isRefreshing = true;
                markReady();
            }
        });

        adapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, BaseRecycleViewHolder baseViewHolder, int i) {
                // 第一个位置是header
                int position = i - 1;

                if (adapter == null ||
                        adapter.getItems() == null ||
                        adapter.getItems().size() == 0) {
                    return;
                }

                // The index taken from i is checked against the current items, so a click on the
                // header (i = 0) or out of range does nothing.
                if (position < 0 || position >= adapter.getItems().size()) {
                    return;
                }
                GiftContributorModel model = (GiftContributorModel) adapter.getItems().get(position);

                if (model == null) {
                    return;
                }
                GiftContributorShareUtils.openUserRoom(getContext(), model);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滚动时，切位于底部的时候 加载更多
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Pages in only when scrolling stops with the last item in view: with 17 rows plus
                // the header, totalCount is 18, and a last visible position of 17 gives 18 - 17 =
                // 1, so loadMore runs.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = linearLayoutManager.findLastVisibleItemPosition();
                    int totalCount = linearLayoutManager.getItemCount();
                    if (hasMore) {
                        if (totalCount - position == 1) {
                            loadMore();
                        }
                    }
                }
                wasIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }
        });


    }

    @Override
    public void markReady() {
        super.markReady();
        // Each ready or refresh requests entries 0 to 19, the same page size the callbacks test
        // against.
        requestContributors(listCallback, 0, 20);
    }

    /* handle response data */

    /**
     * 当request请求数据为空的时候
     */
    private void onEmptyData() {
    }

    /**
     * 处理数据头三的数据解析
     */
    private ArrayList<GiftContributorModel> extractTopThree(ArrayList<GiftContributorModel> models) {
        // Returns the first up to three entries, skipping a null at any of those three places
        // without pulling in the fourth: [A, null, C, D] gives [A, C]; a null or empty input gives
        // null.
        if (models == null || models.size() == 0) {
            return null;
        }

        ArrayList<GiftContributorModel> topThreeContributorModels = new ArrayList<>();

        for (int i = 0; i < models.size(); i++) {
            GiftContributorModel model = null;
            if (i == 0) {
                model = models.get(0);
            } else if (i == 1) {
                model = models.get(1);
            } else if (i == 2) {
                model = models.get(2);
            } else {
                break;
            }
            if (model != null) {
                topThreeContributorModels.add(model);
            }
        }
        // Besides returning the list, the header and wrapper are updated here, so every call
        // refreshes what the user sees.
        if (header != null) {
            boolean showTip = isOwner && type == 4;
            header.setData(showTip, listModel, topThreeContributorModels);
        }
        if (wrapper != null) {
            wrapper.refresh();
        }
        return topThreeContributorModels;
    }

    private void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * 加载更多，请求更新数据
     */
    private void loadMore() {
        // The isLoading check blocks a second request, and the empty check skips paging before any
        // first page has loaded.
        if (isLoading) {
            return;
        }

        if (restContributions == null || restContributions.size() == 0) {
            return;
        }
        // Marks this as a paging request, so onRequestStart shows no full-page loading and a
        // failure shows no error page.
        isRefreshing = false;

        // The offset is the count of every loaded entry: after a first page of 20 (three in the
        // header, 17 rows) the next request starts at 20.
        requestContributors(loadMoreCallback, restContributions.size(), 20);
    }

    /**
     * 请求贡献榜数据
     *
     * @param listener 回调
     * @param start    offset
     * @param limit    limit
     */
    private void requestContributors(ContributorListCallback listener, int start, int limit) {
        // Runs before the request so that isLoading is set and the loading indicator is shown
        // before any response can arrive.
        listener.onRequestStart();

        Subscription subscription;
        // Each case differs only in the period string passed with the request.
        switch (type) {
            case 1:
                subscription = ContributeListCtrl.getContributionList(listener,
                        liveModel.id,
                        liveModel.creator.id,
                        start,
                        limit,
                        userId,
                        "day")
                        .subscribe();
                break;
            case 2:
                subscription = ContributeListCtrl.getContributionList(listener,
                        liveModel.id,
                        liveModel.creator.id,
                        start,
                        limit,
                        userId,
                        "week")
                        .subscribe();
                break;
            case 3:
                subscription = ContributeListCtrl.getContributionList(listener,
                        liveModel.id,
                        liveModel.creator.id,
                        start,
                        limit,
                        userId,
                        "month")
                        .subscribe();
                break;
            case 4:
                subscription = ContributeListCtrl.getContributionList(listener,
                        liveModel.id,
                        liveModel.creator.id,
                        start,
                        limit,
                        userId,
                        "all")
                        .subscribe();
                break;
            case 5:
                subscription = ContributeListCtrl.getContributionList(listener,
                        liveModel.id,
                        liveModel.creator.id,
                        start,
                        limit,
                        userId,
                        "charm")
                        .subscribe();
                break;
            default:
                subscription = ContributeListCtrl.getContributionList(listener,
                        liveModel.id,
                        liveModel.creator.id,
                        start,
                        limit,
                        userId,
                        "month")
                        .subscribe();
                break;

        }
        // Kept in the composite so that detaching the view cancels every request still in flight.
        subscriptions.add(subscription);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending requests so no callback touches the views after detach.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        // The all-time view removes only its own state registration under key 4; any other type
        // clears the registered callbacks through clearCallBacks.
        if (type != 4) {
            GiftContributorShareUtils.clearCallBacks();
        } else {
            GiftContributorShareUtils.removeStateCallBack(4);
        }
    }

    public void setCallBack(OpenStateCallback callBack) {
        this.callBack = callBack;
    }

    /* callbacks */
    private class ContributorListCallback implements HttpCallback {

        @Override
        public void onSuccess(BaseResponse t) {
            handleResponse((BeanResponse<GiftContributorListModel>) t);
        }

        /**
         * Shared by both callbacks, since loadMore also goes through requestContributors.
         */
        protected void onRequestStart() {
            isLoading = true;
            // Paging is re-allowed on every request; the response handler clears it again when the
            // page is short.
            hasMore = true;
            // Only full reloads show the page loader.
            if (isRefreshing) {
                pageLoader.showLoading();
            }
        }

        public void handleResponse(BeanResponse<GiftContributorListModel> response) {
            // A missing body ends the request; only a full reload also hides the loader and ends
            // the pull-to-refresh.
            if (response == null || response.getData() == null) {
                if (isRefreshing) {
                    pageLoader.hideLoading();
                    stopRefresh();
                    onEmptyData();
                }
                isLoading = false;
                return;
            }

            // Stored before the null check below, so a null body replaces the previous data.
            listModel = response.getData();

            if (isRefreshing) {
                pageLoader.hideLoading();
                stopRefresh();
            }

            if (listModel == null) {
                if (isRefreshing) {
                    onEmptyData();
                }
                isLoading = false;
            } else {
                // Cached per type so sharing and shareCallBack can read the latest first page of
                // each ranking.
                contributorsByType.put(type, listModel);

                if (shareCallBack != null) {
                    shareCallBack.onDataLoaded(contributorsByType);
                }

                if (selfView != null) {
                    // The true first argument marks this as a rebind after fresh data.
                    selfView.bindData(true, listModel, liveModel.creator.id, isOwner);
                }

                if (callBack != null) {
                    // open_all from the response is passed on as the open state.
                    callBack.onOpenStateChanged(listModel.open_all);
                }

                // An empty page leaves the rows and header of the previous load in place.
                if (listModel.contributions == null || listModel.contributions.size() == 0) {
                    isLoading = false;
                } else {
                    // A first page shorter than 20 means there is nothing more to page in.
                    if (listModel.contributions.size() < 20) {
                        hasMore = false;
                    }

                    updateContributors(listModel);
                    isLoading = false;
                }
            }
        }

        @Override
        public void onFail(int i, String error) {
            isLoading = false;
            stopRefresh();
            pageLoader.hideLoading();

            // The error page is shown only for full reloads; a failed page load just ends loading.
            if (isRefreshing) {
                pageLoader.showError();
            }
        }

        protected void updateContributors(GiftContributorListModel model) {
            // The local list shadows the field of the same name, hence the qualified access below.
            ArrayList<GiftContributorModel> contributions = model.contributions;
            ArrayList<GiftContributorModel> topThreeModels = extractTopThree(contributions);

            // Refilled in place: all entries minus the top three become the rows.
            GiftNormalContributorView.this.contributions.clear();
            GiftNormalContributorView.this.contributions.addAll(contributions);
            restContributions.clear();

            // topThreeModels holds the same objects taken from this page, and removeAll takes them
            // out of the rows.
            if (GiftNormalContributorView.this.contributions != null && topThreeModels != null) {
                GiftNormalContributorView.this.contributions.removeAll(topThreeModels);
            }

            // Unlike the rows, this keeps the top three, so the next offset counts every entry the
            // server returned.
            restContributions.addAll(contributions);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends a later page to the loaded entries and the adapter instead of rebuilding the header
     * and rows.
     */
    private class LoadMoreCallback extends ContributorListCallback {

        @Override
        public void onSuccess(BaseResponse t) {
            handleResponse((BeanResponse<GiftContributorListModel>) t);
        }

        @Override
        public void handleResponse(BeanResponse<GiftContributorListModel> response) {
            // A missing body only clears isLoading; hasMore stays as onRequestStart left it.
            if (response == null || response.getData() == null) {
                isLoading = false;
                return;
            }

            listModel = response.getData();
            if (isRefreshing) {
                pageLoader.hideLoading();
                stopRefresh();
            }

            // Only a non-empty page clears isLoading, so after an empty page loadMore does nothing
            // until a full reload finishes.
            if (listModel != null && listModel.contributions != null && listModel.contributions.size() != 0) {
                restContributions.addAll(listModel.contributions);
                adapter.addItems(listModel.contributions);
                recyclerView.requestLayout();

                // Paging stops on a short page, or when the adapter's count plus this page passes
                // 100: with a count of 90 after adding a 20-entry page, 110 > 100 stops it.
                if (listModel.contributions.size() < 20 || ((adapter.getItemCount() + listModel.contributions.size()) > 100)) {
                    hasMore = false;
                }

                isLoading = false;
            }
        }

        @Override
        public void onFail(int i, String error) {
            // No error page here, unlike a full reload.
            isLoading = false;
            stopRefresh();
            pageLoader.hideLoading();
        }
    }

    /* interfaces */
    public interface ContributorDataCallback {
        /**
         * Gets the whole cache, keyed by ranking type, not just the entry that changed.
         */
        void onDataLoaded(Map<Integer, GiftContributorListModel> dataMap);
    }

    public interface OpenStateCallback {
        /**
         * state is either open_all from a first-page response or a state passed to the registered
         * switch-state provider.
         */
        void onOpenStateChanged(int state);
    }
}
