/*
 * Shows live records in a two-column grid with pull-to-refresh and loading on scroll, and leaves
 * all fetching to RecordListPresenter. The presenter fills the models list this view shares with
 * it and reports back through RecordListViewCallback. The view param's action chooses between the
 * per-user loaders ("uc" or "otheruc", with a non-zero user id in data) and the generic ones.
 * Clicks pass through VisitorChecker's around advice, by way of OnClickClosure, before onClickBody
 * runs. EventBus events remove matching records from the list.
 */
package com.quavatro.cyvozo.record.list;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.ui.recycleview.other.LoadMoreListener;
import com.quavatro.cyvozo.base.ui.recycleview.other.RecyclerLoadMoreHelper;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.ui.refresh.RefreshPositionChecker;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.ui.adapter.HomeFollowAdapter;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.event.LiveModelEvent;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RecordListView extends CyvoZoBaseView implements View.OnClickListener, LoadMoreListener, RecordListViewCallback {

    /**
     * Built once in the static initializer and reused to make each click's join point.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    private static final String TAG = RecordListView.class.getSimpleName();

    private InkePullToRefresh pullRefresh;

    private RecyclerView recyclerView;

    private View emptyView;

    private InkeLoadingView loadingView;

    private HomeFollowAdapter adapter;

    private ArrayList<RecyclerItemModel> models;

    private RecordListPresenter presenter = new RecordListPresenter();

    private RecyclerLoadMoreHelper loadMoreHelper;

    /**
     * Time of the last accepted pull refresh in milliseconds; -1 means none yet, so the first pull
     * always goes through.
     */
    private long lastRefreshTime = -1;

    /**
     * Set when the scroll listener starts a load-more and cleared by onLoadMoreFinished, so
     * further scrolling sends no second request while one is pending.
     */
    private boolean loadingMore = false;

    private GlobalTitleBar titleBar;

    /**
     * Overwritten in init by the view param's action and passed to the adapter.
     */
    private String action = "follow";

    static {
        initJoinPoints();
    }

    /**
     * 为 onClick 切面准备连接点信息
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("RecordListView.java", RecordListView.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.record.list.RecordListView",
                "android.view.View", "v", "", "void"), 246);
    }

    public RecordListView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        this.setContentView(R.layout.record_list_layout);
        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(ResourceUtils.getString(R.string.hall_live_record));
        titleBar.setStyle(0);
        titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });

        // Paired with the unregister in onDetachedFromWindow; while registered, onEventMainThread
        // receives LiveModelEvent.
        EventBus.getDefault().register(this);

        this.action = this.getViewParam().action;

        loadingView = (InkeLoadingView) this.findViewById(R.id.inke_hot_loading);

        emptyView = this.findViewById(R.id.list_emptyview);

        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // Each cell gets 2 dp of space below it, and cells in the left column also get 2 dp on
        // their right.
        recyclerView.addItemDecoration(new RecordListDecoration(this.getContext(), 2, 2));

        // The scroll listener below reads the last visible position from this helper.
        loadMoreHelper = RecyclerLoadMoreHelper.attach(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int lastVisiblePosition;
            int itemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 滚动下方加载更多
                if (dy > 0 && !RecordListView.this.loadingMore) {

                    itemCount = recyclerView.getAdapter().getItemCount();
                    lastVisiblePosition = loadMoreHelper.getLastVisiblePosition();
                    // Fires when the last visible item is among the final two. For example, with
                    // 20 items it fires once position 18 is visible. Upward or zero scrolls never
                    // trigger it.
                    if (lastVisiblePosition >= itemCount - 2) {
                        // 开始加载下一页
                        RecordListView.this.loadingMore = true;
                        onLoadMore(0, lastVisiblePosition);
                    }
                }
            }
        });

        pullRefresh = (InkePullToRefresh) this.findViewById(R.id.pull_refresh);
        pullRefresh.setPtrHandler(new RefreshPositionChecker(this.getContext(), pullRefresh) {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                // Limits refreshes to one per second: a pull within 1000 ms of the last accepted
                // one starts no request.
                if (-1 == RecordListView.this.lastRefreshTime || Math.abs(System.currentTimeMillis() - RecordListView.this.lastRefreshTime) >= 1000l) {
                    RecordListView.this.lastRefreshTime = System.currentTimeMillis();
                    if (RecordListView.this.getViewParam().action.equals("uc") || RecordListView.this.getViewParam().action.equals("otheruc")) {
                        int user_id = (int) RecordListView.this.getViewParam().data;
                        // A zero user id starts no request.
                        if (user_id != 0) {
                            RecordListView.this.presenter.refreshForUser(user_id);
                        }
                    } else {
                        RecordListView.this.presenter.refresh();
                    }
                }
            }
        });

        // The same list instance goes to the presenter now and to the adapter later, so rows the
        // presenter appends appear after a notify.
        models = new ArrayList<>();
        presenter.bind(this, models);

        // Created here but attached to the RecyclerView only in updateList.
        adapter = new HomeFollowAdapter(this.getContext(), action, false);

    }

    @Override
    public void onViewShow() {
        // Starts the first load only while loaded is false, and calls super.onViewShow only on
        // that path.
        if (!loaded) {
            if (this.getViewParam().action.equals("uc") || this.getViewParam().action.equals("otheruc")) {
                int user_id = (int) RecordListView.this.getViewParam().data;
                if (user_id != 0) {
                    RecordListView.this.presenter.refreshForUser(user_id);
                }
            } else {
                this.presenter.refresh();
            }
            super.onViewShow();
        }
    }

    @Override
    public void updateList() {
        // The adapter is attached on the first successful load rather than in init; every later
        // load only notifies it.
        if (recyclerView.getAdapter() == null) {
            // 列表适配器
            adapter.setItems(models);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 关闭刷新下拉框
     */
    @Override
    public void finishRefresh() {
        pullRefresh.refreshComplete();
    }

    /**
     * 显示无网络
     */
    @Override
    public void showNoNetwork() {
        if (loadingView != null) {
            loadingView.show();
        }
    }

    /**
     * 隐藏无网络
     */
    @Override
    public void hideNoNetwork() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * 显示无数据空界面
     */
    @Override
    public void showEmptyView() {
        // The empty view appears only when the grid shows no rows, so an empty reply after earlier
        // data keeps those rows on screen.
        if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏无数据空界面
     */
    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore(int currentPageIndex, int loadMorePosition) {
        if (this.getViewParam().action.equals("uc") || this.getViewParam().action.equals("otheruc")) {
            int user_id = (int) RecordListView.this.getViewParam().data;
            if (user_id != 0) {
                RecordListView.this.presenter.loadMoreForUser(user_id);
            }
        } else {
            this.presenter.loadMore();
        }
    }

    @Override
    public void onLoadMoreFinished(boolean isOk) {
        // Cleared whether or not the page loaded, so the next downward scroll near the end can try
        // again.
        this.loadingMore = false;
    }

    /**
     * 点击处理主体，由切面闭包回调执行
     */
    static final void onClickBody(RecordListView target, View v, JoinPoint point) {
        // Only the back id is handled; a click on any other view does nothing.
        switch (v.getId()) {
            case R.id.back:
                ((CyvoZoBaseActivity) target.getContext()).onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // 点击经由访客检查切面后再执行 onClickBody
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        VisitorChecker checker = VisitorChecker.aspectOf();
        // The order must match OnClickClosure.run, which casts index 0 to RecordListView, index 1
        // to View and index 2 to JoinPoint.
        Object[] state = {this, v, point};
        checker.onClickAround(new OnClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter holds this same list, so clearing it also takes its items out of the next
        // load-more offset.
        EventBus.getDefault().unregister(this);
        if (this.models != null) {
            this.models.clear();
        }
    }

    /**
     * Removes the first record equal to the event's LiveModel and redraws the list; an event whose
     * model is not in the list changes nothing.
     */
    public void onEventMainThread(LiveModelEvent event) {

        if (null == event || null == event.liveModel || null == models) {
            return;
        }

        int eventIndex = -1;
        for (int i = 0; i < models.size(); i++) {
            RecyclerItemModel item = models.get(i);
            // The cast holds because appendRecords stores only LiveModel data in each item.
            LiveModel liveModel = (LiveModel) item.getData();
            if (liveModel != null && liveModel.equals(event.liveModel)) {
                eventIndex = i;
                break;
            }
        }

        if (eventIndex != -1 && eventIndex < models.size()) {
            models.remove(eventIndex);
            // Hands the same list back to the adapter, then redraws all rows, not just the removed
            // one.
            adapter.setItems(models);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Spacing for the two-column grid: every cell gets bottomSpace below it, and cells at even
     * adapter positions, the left column, get edgeSpace on their right. For example, position 4 is
     * left and position 5 is right.
     */
    private class RecordListDecoration extends RecyclerView.ItemDecoration {

        private int edgeSpace;
        private int bottomSpace;

        RecordListDecoration(Context context, int mEdgeSpace, int bottomSpace) {
            // Both sizes are given in dp and converted to pixels once, here.
            this.edgeSpace = DensityUtils.dpToPx(context, mEdgeSpace);
            this.bottomSpace = DensityUtils.dpToPx(context, bottomSpace);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // getChildAdapterPosition returns -1 for a view without an adapter position. In Java
            // -1 % 2 is -1, so such a view gets only the bottom space.
            int position = parent.getChildAdapterPosition(view);

            outRect.bottom = bottomSpace;

            boolean isLeft = position % 2 == 0;

            if (isLeft) {
                outRect.right = edgeSpace;
            }
        }
    }
}
