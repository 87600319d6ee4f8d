/*
 * Screen for the paged browse history list, built on a title bar, a RecyclerView, a loading
 * spinner and an empty view. init wires up the views and the presenter. The host's onRefresh then
 * starts the first page load. The presenter answers through setItems or appendItems, and a scroll
 * listener requests the next page of 100 once the user settles on the last row. The page, hasMore
 * and loading fields are shared by the scroll listener, the load callbacks and the clear flow, so
 * they must be updated together.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;

import java.util.ArrayList;

public class BrowseHView extends CyvoZoBaseView implements View.OnClickListener, BaseRecyclerAdapter.SizeChangedListener, BrowseHistoryView {

    private static final String TAG = BrowseHView.class.getSimpleName();
    private BrowseHistoryPresenter presenter;
    private GlobalTitleBar titleBar;
    private RecyclerView recyclerView;
    private View emptyView;
    private InkeLoadingView loadingView;
    /**
     * Next page to request; starts at 1, is reset by showClearButton and advances only after a
     * load that may have more rows.
     */
    private int page = 1;
    /**
     * Cleared as soon as a response holds fewer than 100 rows, which stops further
     * scroll-triggered loads.
     */
    private boolean hasMore = true;
    /**
     * Set before every presenter request and cleared in setItems or appendItems, so a second
     * bottom-scroll cannot fire a duplicate request while one is in flight.
     */
    private boolean loading = false;

    private BrowseHistoryAdapter adapter;

    public BrowseHView(Context context) {
        super(context);
    }

    public BrowseHView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        this.setContentView(R.layout.view_browse_history);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(ResourceUtils.getString(R.string.homepage_scan_history));
        titleBar.setStyle(2);
        titleBar.setSubTitle("全部清除");
        titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });
        titleBar.setOnSubTitleClick(new GlobalTitleBar.SubTitleClickListener() {
            @Override
            public void onSubTitleClick() {
                showClearDialog();
            }
        });

        // Created before the scroll listener is attached, because the listener and the clear
        // dialog both call into it.
        presenter = new BrowseHistoryPresenter(this);


        loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);
        emptyView = this.findViewById(R.id.list_emptyview);
        // Kept hidden until setItems knows whether the list is empty.
        emptyView.setVisibility(GONE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Spinner stays up until the first setItems; appendItems never hides it.
        loadingView.show();
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //判断是否滑动到了最后一个item
                boolean isBottom =
                        newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getAdapter() != null &&
                                ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == recyclerView
                                        .getAdapter().getItemCount() - 1;

                //判断是否还有更多
                if (isBottom && hasMore && !loading) {
                    loading = true;
                    presenter.loadHistory(page, 100);

                }


            }
        });

    }

    @Override
    public void onRefresh() {
        showClearButton();
    }

    /**
     * Resets paging to page 1 and reloads from scratch; onRefresh and onSizeChanged both route
     * here.
     */
    @Override
    public void showClearButton() {
        page = 1;
        hasMore = true;
        loading = true;
        presenter.loadHistory(page, 100);
    }

    /**
     * Replaces the whole adapter rather than updating it, so any earlier rows and listener
     * registration are discarded; e.g. 100 rows keep hasMore true and move page to 2, while 37
     * rows set hasMore false and still move page to 2.
     */
    @Override
    public void setItems(ArrayList<BrowseHistoryItem> browseModels) {
        loadingView.hide();
        loading = false;

        adapter = new BrowseHistoryAdapter(this.getContext());
        adapter.setItems(browseModels);
        this.recyclerView.setAdapter(adapter);
        adapter.setOnListSizeChangedListener(this);
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (browseModels.size() < 100) {
            hasMore = false;
        }

        page++;
    }

    /**
     * Adds a further page to the existing adapter; e.g. a page of 40 rows is appended and ends
     * paging with page left unchanged, while a full page of 100 advances page for the next scroll.
     */
    @Override
    public void appendItems(ArrayList<BrowseHistoryItem> browseModels) {
        loading = false;
        // A null or empty page just ends paging without touching the adapter.
        if (browseModels == null || browseModels.size() == 0) {
            hasMore = false;
        } else {
            adapter.addItems(browseModels);
            if (browseModels.size() < 100) {
                hasMore = false;
            } else {
                page++;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    /**
     * Does nothing when a loaded list is empty, on a fast repeat tap, or without a context; before
     * the first load the adapter is null, so the dialog can still open.
     */
    private void showClearDialog() {
        if ((adapter != null && adapter.getItemCount() == 0) ||
                ClickUtils.isFastDoubleClick(this) ||
                getContext() == null) {
            return;
        }

        ClearBrowseHDialog tipDialog = new ClearBrowseHDialog(getContext());
        tipDialog.setContent(ResourceUtils.getResources().getString(R.string.homepage_scan_history_clear_tips));
        tipDialog.setCancelText(ResourceUtils.getResources().getString(R.string.inke_cancle));
        tipDialog.setConfirmText(ResourceUtils.getResources().getString(R.string.homepage_scan_history_clear_sure));
        tipDialog.setOnBtnClickListener(new ClearBrowseHDialog.BtnClickListener() {
            @Override
            public void onCancel(ClearBrowseHDialog dialog) {
                dialog.cancel();
            }

            @Override
            public void onConfirm(ClearBrowseHDialog dialog) {
                // Cancels first, then marks loading so scrolling cannot start a page request while
                // the presenter's checkHasRecords runs; loading stays true until a later setItems
                // or appendItems.
                dialog.cancel();
                loading = true;
                presenter.checkHasRecords();
            }
        });
        // A failure to show the dialog is printed and swallowed instead of propagating.
        try {
            tipDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Releases the presenter before the view leaves the window so pending work is dropped along
     * with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDetachedFromWindow();
    }

    /**
     * When the adapter reports that its list has shrunk to zero rows, the list reloads from page
     * 1.
     */
    @Override
    public void onSizeChanged(int size) {
        if (size == 0) {
            showClearButton();
        }
    }
}
