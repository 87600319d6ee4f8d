/*
 * Shows a withdrawal history list inside a status container and passes itself to a
 * ConversionHistoryPresenter as its ConversionHistoryCallback. init builds the title bar, the list
 * and its adapter, and an empty row list, and creates the presenter last. onViewShow then asks the
 * presenter for one of the two histories. Point-history results are appended to the row list and
 * the adapter is notified. onClick passes each click through RoomVisitorAspect, which runs
 * handleClick via WithDrawHistoryViewClosure, while the title bar's back arrow finishes the
 * activity directly.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionHistoryListModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.PointToCoinHistoryListModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.PointToCoinHistoryModel;
import com.quavatro.cyvozo.business.commercial.gain.presenter.ConversionHistoryPresenter;
import com.quavatro.cyvozo.business.commercial.gain.ui.adapter.PointToCoinHistoryAdapter;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * History screen for two kinds of history. onViewShow picks the kind from the view param type, and
 * the presenter reports back through ConversionHistoryCallback.
 */
public class WithDrawHistoryView extends CyvoZoBaseView implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ConversionHistoryCallback {
    /**
     * Filled once by the static initializer and read by onClick on every click to build that
     * click's join point.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    private PointToCoinHistoryAdapter historyAdapter;
    private ListView listView;
    private GlobalTitleBar titleBar;

    /**
     * Rows gathered so far. init hands it to the adapter with setItems, and onPointHistoryLoaded
     * appends to it before calling notifyDataSetChanged.
     */
    private ArrayList<PointToCoinHistoryModel> historyList;
    private ConversionHistoryPresenter historyPresenter;
    /**
     * Checked in onScrollStateChanged before loadMore is called, and set back to true by each
     * init.
     */
    private boolean canLoadMore = true;
    /**
     * Set by onLoadStart and cleared by getConversionHistoryFail. loadMore returns at once while
     * it is true.
     */
    private boolean isLoading = false;

    @Override
    public void onLoadStart() {
        isLoading = true;
    }

    public WithDrawHistoryView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.account_withdraw_history);
        titleBar = (GlobalTitleBar) this.findViewById(R.id.titlebar);
        titleBar.setVisibleTitleBarView(View.GONE);
        titleBar.setTitle(ResourceUtils.getString(R.string.mygain_withdraw_history));
        titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {

            // The back arrow finishes the hosting activity, so the context must be a
            // CyvoZoBaseActivity or this cast throws.
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) WithDrawHistoryView.this.getContext()).finish();
            }
        });
        this.setStatusContainer(((ViewGroup) this.findViewById(R.id.container)));
        this.listView = ((ListView) this.findViewById(R.id.listview));
        this.listView.setOnItemClickListener(this);
        this.listView.setOnScrollListener(this);
        // The adapter takes an Activity, so the view's context must be one or this cast throws.
        this.historyAdapter = new PointToCoinHistoryAdapter(((Activity) this.getContext()));
        this.listView.setAdapter(this.historyAdapter);
        // The list starts empty on every init. Point-history pages are appended to it, never
        // replacing earlier rows.
        this.historyList = new ArrayList<PointToCoinHistoryModel>();
        historyAdapter.setItems(historyList);
        canLoadMore = true;
        // The presenter is created last, so init must run before onViewShow or
        // historyPresenter is still null.
        historyPresenter = new ConversionHistoryPresenter(this);
    }

    static {
        WithDrawHistoryView.initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("WithDrawHistoryView.java", WithDrawHistoryView.class);
        WithDrawHistoryView.onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.commercial.gain.ui.view.WithDrawHistoryView", "android.view.View", "v", "", "void"), 195);
    }

    /**
     * Reached through WithDrawHistoryViewClosure. Only the id back is handled, any other id does
     * nothing, and point is not read.
     */
    static final void handleClick(WithDrawHistoryView view, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.back: {
                ((CyvoZoBaseActivity) view.getContext()).onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onViewShow() {
        super.onViewShow();
        ViewParam param = this.getViewParam();
        // Both branches guard against a null param or null type. A type matching neither string
        // loads nothing. For example, type TYPE_POINT_VIEW requests point history with no paging
        // arguments.
        if (param != null && param.type != null && param.type.equals("TYPE_POINT_VIEW")) {
            historyPresenter.loadPointToCoinHistory();
        } else if (param != null && param.type != null && param.type.equals("TYPE_HONGBAO_VIEW")) {
            historyPresenter.loadConversionHistory(0, 10);
        }
    }

    private String getFailureTip() {
        return ResourceUtils.getString(R.string.charge_no_conversion_history);
    }

    private void loadMore() {
        if (isLoading) {
            return;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when scrolling stops with the last row visible. For example, with 10 rows
        // getCount() - 1 is 9, so getLastVisiblePosition must return 9.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
            if (this.canLoadMore) {
                this.loadMore();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The click is routed through the visitor aspect, which runs handleClick via the closure.
        JoinPoint point = Factory.makeJP(WithDrawHistoryView.onClickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        // The array order must match the closure's reads: index 0 is this view, 1 is the clicked
        // View, and 2 is the join point.
        Object[] os = new Object[]{this, v, point};
        aspect.aroundOnClick(new WithDrawHistoryViewClosure(os).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void onHistoryLoaded(ConversionHistoryListModel historyListModel) {
    }

    @Override
    public void getConversionHistoryFail() {
        // Clearing the flag lets a later loadMore proceed past its isLoading check.
        isLoading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPointHistoryLoaded(
            PointToCoinHistoryListModel pointToCoinHistoryListModel) {
        // Appends this page to earlier rows, so nothing is replaced. If data is null,
        // ArrayList.addAll throws a NullPointerException.
        historyList.addAll(pointToCoinHistoryListModel.data);
        // Checks the total after appending, so the empty state appears only when no rows exist at
        // all. For example, a first page with 0 rows shows it, but an empty later page after 5
        // rows does not.
        if (historyList.size() == 0) {
            statusView.showEmpty(R.drawable.empty_greet_list, ResourceUtils.getString(R.string.history_result_no_data));
        }
        historyAdapter.notifyDataSetChanged();
    }
}
