/*
 * Shows the paged history of one red packet in a ListView, with a footer cell that shows loading,
 * "more" or retry states. requestHistory starts a first-page fetch at offset 0 and is throttled to
 * one call per 500 ms. loadMore fetches the next 10 rows from the current list size. Both use
 * historyCallback, which adjusts the footer and passes the data to handleResult to append rows.
 * setupAdapter must run before any result arrives, because handleResult appends into models and
 * notifies the adapter. The loading and hasMore flags decide whether scrolling or tapping the
 * footer may start another page.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.redpacket.RedPacketHistoryModel;
import com.quavatro.cyvozo.business.room.entity.redpacket.RedPacketHistoryResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.RedPacketHistoryUserListCell;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.base.cell.GetMoreCell;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

public class RoomRedPacketHistoryView extends CustomBaseViewRelative implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private View topContainer;
    private TextView topText;
    private View failureContainer;
    private TextView noUsersTip;
    private View loadingProgressBar;
    private ListView listView;
    private ReflectiveListAdapter<RedPacketHistoryModel> adapter;
    /**
     * Stays null until setupAdapter, which gives this same list to the adapter, so addAll followed
     * by notifyDataSetChanged is enough to show new rows.
     */
    private ArrayList<RedPacketHistoryModel> models = null;
    private GetMoreCell moreCell;
    /**
     * Set to true again by setupAdapter and cleared by checkAllLoaded once the row count reaches
     * total; while false, neither scrolling nor the footer starts loadMore.
     */
    private boolean hasMore = true;
    /**
     * True from showLoading until a response is handled or fails; loadMore returns at once while
     * it is set.
     */
    private boolean loading = false;
    private int packetId = 0;

    /**
     * Holds -1 until the first successful response replaces it with the server's total.
     */
    private int total = -1;

    private HttpCallback<ObjectResponse<RedPacketHistoryResultModel>> historyCallback = new HttpCallback<ObjectResponse<RedPacketHistoryResultModel>>() {
        @Override
        public void onSuccess(ObjectResponse<RedPacketHistoryResultModel> rsp) {
            // An empty list means this is the first page, so the full-area spinner and the footer
            // are hidden; otherwise the footer title is put back before the rows are appended.
            if (isEmpty()) {
                hideLoading();
                moreCell.setVisibility(View.GONE);
            } else {
                moreCell.showTitle();
                moreCell.setTitle(ResourceUtils.getString(R.string.global_more));
            }

            RedPacketHistoryResultModel model = rsp.getData();

            handleResult(model);
        }

        @Override
        public void onFail(int code, String msg) {
            loading = false;

            // With no rows yet, the error fills the failure container, and tapping it calls
            // refresh; with rows, the footer becomes a tap-to-retry cell that onItemClick turns
            // into loadMore.
            if (isEmpty()) {
                showError(ResourceUtils.getString(R.string.response_no_content_refresh));
                moreCell.setVisibility(View.GONE);
            } else {
                moreCell.setVisibility(View.VISIBLE);
                moreCell.showTitle();
                moreCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
            }
        }
    };

    public RoomRedPacketHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected int getLayoutId() {

        return R.layout.room_redpacket_history;
    }

    @Override
    protected void initViews2() {
        topContainer = findViewById(R.id.top_container);
        topContainer.setVisibility(View.GONE); //默认关闭显示
        topText = (TextView) findViewById(R.id.txt_top);
        failureContainer = findViewById(R.id.failure_container);
        failureContainer.setOnClickListener(this);
        noUsersTip = (TextView) findViewById(R.id.no_users_tip);
        loadingProgressBar = findViewById(R.id.loading_progressbar);
        listView = (ListView) findViewById(R.id.listview);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        moreCell = new GetMoreCell(getContext());
        // The footer stays in the list until checkAllLoaded removes it after the last page.
        listView.addFooterView(moreCell);
        moreCell.setVisibility(View.GONE);
        moreCell.setBackgroundColor(getResources().getColor(R.color.inke_color_48));
    }

    public void setupAdapter() {

        this.adapter = new ReflectiveListAdapter<>(RedPacketHistoryUserListCell.class);
        listView.setAdapter(adapter);

        models = new ArrayList<RedPacketHistoryModel>();
        adapter.setItems(models);

        hasMore = true;

    }

    private void refresh() {
        requestHistory(packetId);
    }

    /**
     * Static, so the timestamp is shared by every instance of this view: a request from one
     * instance also suppresses requests from another within the window.
     */
    private static long lastRequestTime = 0;

    /**
     * Example: calls at 1000 ms and 1300 ms differ by 300, so the second is ignored; a call at
     * 1600 ms differs by 600 and goes through. Because the test is strict, a call exactly 500 ms
     * later is also ignored.
     */
    public synchronized void requestHistory(int packetId) {
        // ignore requests repeated within 500 ms
        if ((System.currentTimeMillis() - lastRequestTime) > 500) {

            lastRequestTime = System.currentTimeMillis();

            endId = 0;

            this.packetId = packetId;

            showLoading();

            // Always asks for the first 10 rows; subscribe() starts the request, and its result
            // arrives through historyCallback.
            LiveNetManager.fetchRedPacketHistory(historyCallback, packetId, 0, 10).subscribe();
        }
    }

    private void showLoading() {
        loading = true;

        // The first load uses the full-area spinner; later loads show progress inside the footer,
        // which stays at the bottom of the rows already shown.
        if (isEmpty()) {

            showLoadingState();
            moreCell.setVisibility(View.GONE);
        } else {

            moreCell.setVisibility(View.VISIBLE);
            moreCell.showLoading();
        }
    }

    private void handleResult(RedPacketHistoryResultModel model) {

        // A response counts as success only when it is non-null and has dm_error 0; anything else
        // goes to handleError.
        if (model != null && model.dm_error == 0) {
            total = model.total;
            endId = model.end_id;

            // An empty page with no earlier rows shows the no-content tip in place of the list,
            // and tapping that tip triggers refresh.
            if (CollectionUtils.isEmpty(model.history)) {
                if (isEmpty()) {
                    hideLoading();
                    failureContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    this.noUsersTip.setText(ResourceUtils.getString(R.string.room_redpacket_no_content));
                } else {
                    moreCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
                }
                checkAllLoaded(total);

                loading = false;
            } else {

                setDesc(model.desc);

                moreCell.setVisibility(View.VISIBLE);
                models.addAll(model.history);
                adapter.notifyDataSetChanged();
                checkAllLoaded(total);


                loading = false;
            }
        } else {
            handleError();
            loading = false;
        }
    }

    private void setDesc(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            topContainer.setVisibility(View.VISIBLE);
            topText.setText(desc);
        }
    }

    private void handleError() {
        if (isEmpty()) {
            showError(ResourceUtils.getString(R.string.response_no_content_refresh));
        } else {
            moreCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
        }
    }

    private void showError(String errmsg) {
        failureContainer.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);

        this.noUsersTip.setText(errmsg);
    }

    private void showLoadingState() {
        failureContainer.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Example: with total 25, three pages of 10 give 30 rows, 30 >= 25, so paging stops. When
     * total is 0 and no rows exist, 0 >= 0 also stops it.
     */
    private void checkAllLoaded(int total) {
        if (models.size() >= total) {
            // all got
            moreCell.setVisibility(View.GONE);
            listView.removeFooterView(moreCell);
            hasMore = false;
        }
    }

    private boolean isEmpty() {
        return CollectionUtils.isEmpty(models);
    }

    private int endId = 0;


    // load more
    private synchronized void loadMore() {
        if (loading) return;

        showLoading();

        // The offset is the number of rows already held; with 20 rows this asks for rows starting
        // at 20, 10 more.
        LiveNetManager.fetchRedPacketHistory(historyCallback, packetId, models.size(), 10).subscribe();
    }

    // item click
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is part of the list, so taps on it arrive here as item clicks; taps on
        // ordinary rows do nothing.
        if (view == this.moreCell && hasMore) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // getCount includes the footer, so while the footer is attached, this fires when
            // scrolling stops with the footer visible.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore) {
                loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retries with the packetId stored by the last requestHistory call, so the 500 ms
            // throttle still applies.
            case R.id.failure_container:
                refresh();
                break;
            default:
                break;
        }
    }
}
