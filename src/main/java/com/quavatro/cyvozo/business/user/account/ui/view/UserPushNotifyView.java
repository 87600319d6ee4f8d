/*
 * Shows a paged list of users in a RecyclerView, fetched through a presenter in pages of 30. init
 * builds the views, uses the "from" extra to pick the title and whether the search bar or the tip
 * button is visible, installs a scroll listener and requests the first page. The presenter answers
 * through setData for the first page and onDataLoaded for later pages. The hasMore and isLoading
 * flags are shared by these callbacks and the scroll listener, so requests never overlap and
 * paging stops once a short page arrives.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.user.account.NotifyContract;
import com.quavatro.cyvozo.business.user.account.adapter.UserPushNotifyAdapter;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyUserModel;
import com.quavatro.cyvozo.business.user.account.presenter.NotifyRecentPresenter;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUcFollowSearch;

import java.util.ArrayList;

public class UserPushNotifyView extends CyvoZoBaseView implements View.OnClickListener, NotifyContract.NotifyListView, UserPushNotifyAdapter.OnItemClickListener {

    private GlobalTitleBar titleBar;
    private RecyclerView recyclerView;
    private InkeLoadingView loadingView;
    private View emptyView;
    private UserPushNotifyAdapter adapter;
    /**
     * True only after a page of 30 or more items has arrived; reset by setData and cleared by any
     * short page or successful empty page.
     */
    private boolean hasMore;
    /**
     * Set before each request and cleared in both presenter callbacks, so the scroll listener
     * cannot start a second request while one is pending.
     */
    private boolean isLoading;
    private String from; //根据from显示标题和隐藏搜索框
    private NotifyRecentPresenter presenter;
    private RelativeLayout searchContainer;
    private Button tipButton;
    private ImageView addIcon;
    private TextView addText;

    public UserPushNotifyView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.view_user_notify);
        // Substitutes an empty ViewParam when none was supplied, so reading extras on the next
        // line does not dereference a null viewParam.
        if (viewParam == null) viewParam = new ViewParam();
        from = viewParam.extras.getString("from");
        presenter = new NotifyRecentPresenter(this);

        this.titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        this.titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) UserPushNotifyView.this.getContext()).finish();
            }

        });

        this.searchContainer = (RelativeLayout) findViewById(R.id.search_container);
        this.searchContainer.setOnClickListener(this);
        this.searchContainer.setVisibility(View.GONE);
        this.tipButton = (Button) findViewById(R.id.btn_tip);
        this.addIcon = (ImageView) findViewById(R.id.iv_add);
        this.addIcon.setOnClickListener(this);
        this.addText = (TextView) findViewById(R.id.tv_add);
        this.addText.setOnClickListener(this);
        // A value ending in "home" shows the search bar and the follow-list title; null or any
        // other value hides the search bar and shows the tip button with the push-notify title.
        if (from != null && from.endsWith("home")) { //从首页进入
            this.searchContainer.setVisibility(View.VISIBLE);
            this.tipButton.setVisibility(View.GONE);
            this.titleBar.setTitle(ResourceUtils.getString(R.string.follow_userlist));
        } else {
            this.searchContainer.setVisibility(View.GONE);
            this.tipButton.setVisibility(View.VISIBLE);
            this.titleBar.setTitle(ResourceUtils.getString(R.string.user_push_notify_title));
        }
        this.loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);
        this.emptyView = findViewById(R.id.list_emptyview);
        this.emptyView.setOnClickListener(this);
        this.recyclerView = (RecyclerView) findViewById(R.id.crowd_list);
        this.recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // True only when scrolling has stopped on the last row; for example, with 30 items
                // the last visible position must be 29, which equals 30 - 1.
                boolean loadMore = newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getAdapter() != null && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == (recyclerView.getAdapter().getItemCount() - 1);
                // Also requires a non-empty adapter, because getMoreData uses the adapter's item
                // count as the offset of the next page.
                if (loadMore && hasMore && !isLoading && adapter != null && !CollectionUtils.isEmpty(adapter.getItems())) {
                    getMoreData();
                }
            }

        });

        // Runs after all listeners are attached, so the first response finds the views ready.
        getFirstData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((CyvoZoBaseActivity) this.getContext()).finish();
                break;
            case R.id.search_container:
                DMGT.openFollowSearchWithoutHistory(getContext(), "");
                break;
            case R.id.list_emptyview:
                // Tapping the empty view retries the first page from offset 0.
                getFirstData();
                break;
            case R.id.iv_add:
            case R.id.tv_add:
                trackFollowSearch();

                DMGT.openSearchFrom(getContext(), "", "ucfollow");
                break;
        }
    }

    private void trackFollowSearch() {
        TrackUcFollowSearch track = new TrackUcFollowSearch();
        Trackers.sendTrackData(track);
    }

    /**
     * 获取第一页
     */
    @Override
    public void setData(ArrayList<NotifyUserModel> users) {
        this.loadingView.hide();
        this.isLoading = false;
        // Cleared on every first page; only a full page turns paging back on.
        this.hasMore = false;

        if (CollectionUtils.isEmpty(users)) {
            // Removes rows from any earlier load so that no stale list remains behind the empty
            // view.
            if (this.adapter != null) this.adapter.clearItems();
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            // A page of exactly 30 means another page may exist; 29 or fewer means the list is
            // complete.
            if (users.size() >= 30) {
                this.hasMore = true;
            }
            // Creates the adapter only on the first non-empty result; later first pages reuse it
            // and setItems replaces its contents.
            this.initAdapter();
            this.adapter.setItems(users);
            this.adapter.notifyDataSetChanged();
        }
    }


    /**
     * 加载更多
     */
    @Override
    public void onDataLoaded(ArrayList<NotifyUserModel> recent, boolean networkSuccess) {
        this.isLoading = false;
        if (CollectionUtils.isEmpty(recent)) {
            // An empty result after a failed request leaves hasMore unchanged, so a later scroll
            // to the bottom asks for the same page again.
            if (networkSuccess) { //请求返回 null，说明可以手动设置无更多数据了
                this.hasMore = false;
            }
        } else {
            // A short page is still appended, but it is treated as the last one.
            if (recent.size() < 30) {
                this.hasMore = false;
            }
            this.adapter.addItems(recent);
        }
    }

    public void getFirstData() {
        this.isLoading = true;
        this.loadingView.show();
        this.emptyView.setVisibility(View.GONE);
        // Requests offset 0 with a page size of 30, which matches the threshold used by setData
        // and onDataLoaded.
        this.presenter.loadFirstPage(0, 30);
    }

    public void getMoreData() {
        this.isLoading = true;
        // The offset is the number of rows already shown; after two full pages, for example, the
        // request starts at 60.
        this.presenter.loadMorePage(this.adapter.getItems().size(), 30);
    }

    /**
     * Safe to call repeatedly, since the adapter, its empty list and the click listener are set up
     * only once.
     */
    public void initAdapter() {
        if (this.adapter == null) {
            this.adapter = new UserPushNotifyAdapter(getContext());
            this.adapter.setItems(new ArrayList<NotifyUserModel>());
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.setOnItemClickListener(this);
        }
    }

}
