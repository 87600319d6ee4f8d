/*
 * Lists NotifyUser entries, each with a notification switch, and is driven by NotifyPresenter
 * through the NotifyContract.NotifyView callbacks. A pull-to-refresh asks the presenter for the
 * first page, and stopping a scroll on the last row asks for the next page while the presenter
 * reports more. Toggling a switch sends the request to the presenter and remembers its row and
 * value, so onSwitchResult can write the confirmed value into that row. EventBus is used only to
 * keep the offline banner current.
 */
package com.quavatro.cyvozo.business.main.notification;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.notification.model.NotifyUser;
import com.quavatro.cyvozo.business.main.notification.presenter.NotifyPresenter;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.network.NetworkChangeEvent;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NotifyFansListFragment extends CyvoZoBaseFragment implements NotifyContract.NotifyView, SwitchListener {
    private View rootView;
    private GlobalTitleBar titleBar;
    private NotifyFansListAdapter adapter;
    private RecyclerView recyclerView;
    private InkePullToRefresh refreshLayout;
    private View networkErrorView;
    private View emptyView;
    private NotifyPresenter presenter;
    private boolean isScrollIdle = true;
    /**
     * Set by the latest onSwitchChanged and read by onSwitchResult. Only one request is tracked,
     * so a later toggle replaces both values.
     */
    private int selectedPosition;
    private boolean pendingSwitch;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this view in onCreate, before initViews triggers the first refresh.
        this.presenter = new NotifyPresenter();
        this.presenter.setView(this);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is kept, so a recreated view skips initViews and its auto refresh.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.notifiy_fans_list_fragment_layout, container, false);
            this.initViews();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return this.rootView;
    }

    private void initViews() {
        this.titleBar = (GlobalTitleBar) this.rootView.findViewById(R.id.titlebar);
        this.titleBar.setTitle(getString(R.string.usersetting_live_msg_alert_title));
        this.titleBar.setOnClick(() -> ((CyvoZoBaseActivity) getContext()).finish());
        this.titleBar.setStyle(2);
        this.networkErrorView = this.rootView.findViewById(R.id.network_error);
        this.emptyView = this.rootView.findViewById(R.id.list_emptyview);
        this.emptyView.setVisibility(View.GONE);

        //recyclerView
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);
        this.recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && NotifyFansListFragment.this.isScrollIdle) {

                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // load the next page once scrolling stops on the last item
                    int lastPosition = lm.findLastVisibleItemPosition();
                    int count = lm.getItemCount();
                    // Last visible position is 0-based while count is a size. With 20 items and
                    // position 19 visible, the difference is 1, and the next page loads when
                    // hasMore is true.
                    if (NotifyFansListFragment.this.presenter.hasMore() && (count - lastPosition) == 1) {
                        NotifyFansListFragment.this.presenter.loadMore();
                    }
                }
                // Updated on every state change, after the branches above have read the previous
                // value.
                NotifyFansListFragment.this.isScrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }
        });

        //pullRefreshLayout
        this.refreshLayout = (InkePullToRefresh) this.rootView.findViewById(R.id.pull_refresh);
        this.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.refresh();
            }
        });

        // The adapter must exist before autoRefresh, because the refresh result calls
        // adapter.setItems.
        initAdapter();
        updateNetworkState();
        // Starts the pull animation, which calls onRefreshBegin and therefore presenter.refresh.
        refreshLayout.autoRefresh();
    }

    protected void initAdapter() {
        if (adapter == null) {
            adapter = new NotifyFansListAdapter(getContext());
            adapter.setItems(new ArrayList<NotifyUser>());
            recyclerView.setAdapter(adapter);
            adapter.setOnItemSwitchListener(this);
        }
    }

    private void updateNetworkState() {
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            if (networkErrorView.getVisibility() == View.GONE)
                networkErrorView.setVisibility(View.VISIBLE);
        } else if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(NetworkChangeEvent e) {
        this.updateNetworkState();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    // implement NotifyView
    @Override public void onDataLoaded(List<? extends NotifyUser> userList) {
        this.refreshLayout.refreshComplete();
        if (CollectionUtils.isEmpty(userList)) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.INVISIBLE);
        }
        this.adapter.setItems(userList);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Appends the next page to the items already shown.
     */
    @Override public void onMoreDataLoaded(List<? extends NotifyUser> userList) {
        this.adapter.addItems(userList);
    }

    /**
     * Ends the pull animation so it does not spin forever; the items already shown stay.
     */
    @Override public void onError(String msg) {
        ToastUtil.show(msg);
        this.refreshLayout.refreshComplete();
    }

    /**
     * The row changes only on success, so a failed request leaves the row's stored switch
     * unchanged. On success a pending true is written as 1 and false as 0, and only that row is
     * redrawn.
     */
    @Override public void onSwitchResult(boolean success, String msg) {
        if (!success) {
            ToastUtil.show(msg);
        } else {
            this.adapter.getItems().get(this.selectedPosition).setSwitch(this.pendingSwitch ? 1 : 0);
            this.adapter.notifyItemChanged(this.selectedPosition);
        }
    }

    // implement SwitchListener
    @Override public void onSwitchChanged(int position, NotifyUser user, boolean sw) {
        this.presenter.switchNotify(user.getUser().id, sw);
        this.selectedPosition = position;
        this.pendingSwitch = sw;
    }
}
