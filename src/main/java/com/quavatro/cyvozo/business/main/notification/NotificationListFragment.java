/*
 * Shows locally stored interaction notifications in a list: NotificationRepository queries them on
 * an io thread, and showData renders them on the main thread through a NotificationListAdpter. The
 * inflated view tree is kept and reused when the view is recreated, EventBus registration follows
 * the view's lifetime, and the Rx subscriptions follow the fragment's lifetime. Any
 * NotifyChangedEvent reloads the whole list, and both flows that change data post that event:
 * tapping an item marks it read, and confirming a long press deletes it. Network change events
 * only toggle the offline banner.
 */
package com.quavatro.cyvozo.business.main.notification;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.notification.model.DynamicNotifyDaoModel;
import com.quavatro.cyvozo.business.main.notification.model.NotifyChangedEvent;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.network.NetworkChangeEvent;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessClick;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NotificationListFragment extends CyvoZoBaseFragment implements NotificationListAdpter.OnItemClickListener,
    NotificationListAdpter.OnItemLongClickListener {
    /**
     * Starts true and is cleared by the first showData result, whether or not that result is
     * empty.
     */
    protected boolean initialLoad = true;
    protected boolean isLoading;
    protected InkeLoadingView loadingView;
    protected View emptyView;
    private View rootView;
    private GlobalTitleBar titleBar;
    private ImageView moreButton;
    private RecyclerView recyclerView;
    private View networkErrorView;
    private NotificationListAdpter adapter;
    /**
     * Collects every load subscription so that onDestroy can cancel queries still in flight,
     * together with their showData callbacks.
     */
    private CompositeSubscription subscriptions2;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView reaches loadData through initViews, so the add in
        // loadData always has a container.
        subscriptions2 = new CompositeSubscription();
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView lives on the fragment, so a view recreated from the back stack reuses the
        // inflated tree and skips initViews and its initial load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dynamic_notifiy_fragment_layout, container, false);
            initViews();
        }
        // Guarded because onCreateView can run again while the fragment is still registered;
        // onDestroyView undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private void initViews() {
        titleBar = (GlobalTitleBar) rootView.findViewById(R.id.titlebar);
        titleBar.setTitle("互动通知");
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });
        titleBar.setStyle(2);

        moreButton = new ImageView(getContext());
        moreButton.setImageResource(R.drawable.dynamic_notifiy_more_bg);
        moreButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
        titleBar.setSubView(moreButton);

        //loadingView
        loadingView = (InkeLoadingView) rootView.findViewById(R.id.inke_loading);

        //networkErrorView
        networkErrorView = rootView.findViewById(R.id.network_error);

        //emptyView
        emptyView = rootView.findViewById(R.id.list_emptyview);
        emptyView.setVisibility(View.GONE);

        //recyclerView
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        //load data
        loadingView.showLoading();
        updateNetworkState();
        loadData();
    }

    /**
     * Each call starts its own query and result. If calls overlap, each result is passed to
     * showData in arrival order, so the last to arrive is what stays on screen.
     */
    public void loadData() {
        this.isLoading = true;
        Subscription subscribe = NotificationRepository.getInstance().loadNotifications()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<DynamicNotifyDaoModel>>() {
                @Override
                public void call(List<DynamicNotifyDaoModel> dynamicNotifyDaoModels) {
                    showData(dynamicNotifyDaoModels);
                }
            });
        subscriptions2.add(subscribe);
    }

    /**
     * A null or empty list clears an adapter that already exists but never creates one. For
     * example, a first load of 0 rows leaves the adapter null and shows the empty view. A later
     * reload of 3 rows then creates the adapter, fills it and hides the empty view.
     */
    public void showData(List<DynamicNotifyDaoModel> contactModels) {
        loadingView.hideLoading();
        this.isLoading = false;
        if (CollectionUtils.isEmpty(contactModels)) {
            if (adapter != null) {
                adapter.clearItems();
            }
            initialLoad = false;
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            this.initialLoad = false;
            initAdapter();
            adapter.setItems(contactModels);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the adapter once and registers this fragment for clicks and long clicks. The empty
     * list set here is replaced by the caller straight after.
     */
    protected void initAdapter() {
        if (adapter == null) {
            adapter = new NotificationListAdpter(getContext());
            adapter.setItems(new ArrayList<DynamicNotifyDaoModel>());
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
        }
    }

    //updateNetworkState
    private void updateNetworkState() {
        // Only these two modes change the banner; any other mode leaves it as it was.
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            if (networkErrorView.getVisibility() == View.GONE) networkErrorView.setVisibility(View.VISIBLE);
        } else if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Any NotifyChangedEvent re-queries the store, including the events this fragment posts itself
     * after marking an item read or deleting one.
     */
    public void onEventMainThread(NotifyChangedEvent e) {
        loadData();
    }

    public void onEventMainThread(NetworkChangeEvent e) {
        this.updateNetworkState();
    }

    /**
     * Cancelling here drops loads still running, so showData is not called on a destroyed
     * fragment.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (subscriptions2 != null) {
            subscriptions2.unsubscribe();
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets the read count to the total count in memory and redraws straight away, while markAsRead
     * persists the change asynchronously. For example, a row with total 5 and read 2 becomes read
     * 5 before the store is written.
     */
    @Override public void onItemClick(View view, DynamicNotifyDaoModel model, int type, boolean flag) {
        model.setRead_count(model.getTotal_count());
        markAsRead(model);
        //更新状态
        adapter.notifyDataSetChanged();

        // Records the click with the notification's type.
        TrackMessClick feedNewTips = new TrackMessClick();
        feedNewTips.type = model.getNotify_type();
        Trackers.sendTrackData(feedNewTips);
    }

    /**
     * Writes the new read count through the repository, reports the read to the server, and posts
     * NotifyChangedEvent. The event is posted immediately, which can reload before the local write
     * lands, and again from the write's callback, which reloads after it.
     */
    private void markAsRead(DynamicNotifyDaoModel model) {
        NotificationRepository.getInstance().markAsRead(model).subscribe(new Action1<Object>() {
            @Override public void call(Object o) {
                EventBus.getDefault().post(new NotifyChangedEvent());
            }
        });
        // Fire-and-forget server report on io. DefaultSubscriber receives the result under the
        // given tag.
        FeedNotifyNetManager.reportFeedRead(UserManager.getInstance().getUid(), model.getNotify_type(), model.getFeed_id(), model.getTotal_count())
            .subscribeOn(Schedulers.io())
            .subscribe(new DefaultSubscriber("NotificationListFragment sendFeedReport()"));
        EventBus.getDefault().post(new NotifyChangedEvent());
    }

    /**
     * Asks for confirmation first. Cancel only closes the dialog. Confirm reports the item as read
     * to the server, deletes it locally, and removes it from the list.
     */
    @Override public void onItemLongClick(final int position, final DynamicNotifyDaoModel entity) {
        DialogUtils.showTwoButtonNoTitle(getContext(), getString(R.string.str_delete_title), getString(R.string.str_common_cancel),
            getString(R.string.str_common_sure), new InkeDialogTwoButton.OnButtonClickListener() {
                @Override public void onCancel(InkeDialogTwoButton dialog) {
                    dialog.dismiss();
                }

                @Override public void onConfirm(InkeDialogTwoButton dialog) {
                    FeedNotifyNetManager.reportFeedRead(UserManager.getInstance().getUid(), entity.getNotify_type(), entity.getFeed_id(), entity.getTotal_count())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new DefaultSubscriber("NotificationListFragment sendFeedReport()"));

                    // The local delete and the change event run on an io worker.
                    // deleteNotification subscribes on io itself, so the event is posted from the
                    // worker as soon as the delete has been scheduled.
                    Schedulers.io().createWorker().schedule(new Action0() {
                        @Override
                        public void call() {
                            NotificationRepository.getInstance().deleteNotification(entity.getId()).subscribe(new DefaultSubscriber("NotificationListFragment deleteMsg"));
                            EventBus.getDefault().post(new NotifyChangedEvent());
                        }
                    });
                    // The row is removed from the adapter at once instead of waiting for the
                    // reload. The empty view then follows the remaining count: deleting the only
                    // row leaves 0 and shows it.
                    adapter.removeItem(position);
                    emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    dialog.dismiss();
                }
            });
    }
}
