/*
 * Shows the greeting contacts with pull-to-refresh, a title-bar menu and per-row read/delete
 * actions, and acts as the view half of GreetListPresenter. onLoad builds the layout, title bar,
 * RecyclerView, presenter and adapter. onResume then updates the offline banner and asks the
 * presenter to refresh, and the presenter sends results back through setData, addContact and
 * removeAt. Taps, long presses and menu choices are passed to the presenter or open other screens,
 * and lastClickedPosition links a tap to the row refresh in later setData calls. EventBus
 * registration follows window attach and detach, and detach also tears down the presenter.
 */
package com.quavatro.cyvozo.business.imchat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.imchat.IMChatContract;
import com.quavatro.cyvozo.business.imchat.activity.GreetSettingActivity;
import com.quavatro.cyvozo.business.imchat.adapter.IMGreetListAdapter;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.follow.GreetListPresenter;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.ui.PullRefreshHandler;
import com.quavatro.cyvozo.business.imchat.ui.dialogs.IMChatListConfirmDialog;
import com.quavatro.cyvozo.business.main.notification.NotificationPopupWindow;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.network.NetworkChangeEvent;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessAction;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessDelete;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessGreetRead;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessRead;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class IMGreetListView extends CyvoZoBaseView implements IMGreetListAdapter.OnItemClickListener, IMChatContract.ContactListView {

    public static final String TAG = IMGreetListView.class.getName();
    /**
     * Extras of IMGreetActivity passed on to this view: where the list was entered from.
     */
    public static final String PV_ENTER = "pv_enter";
    public static final String PV_SUB = "pv_sub";

    protected GreetListPresenter presenter;

    /**
     * Set back to false each time setData receives a result.
     */
    protected boolean loading = false;
    private GlobalTitleBar titleBar;
    private View emptyView;
    private ImageView moreButton;
    private RecyclerView recyclerView;
    private InkePullToRefresh pullRefresh;
    protected IMGreetListAdapter adapter;
    protected boolean autoLoad = true;
    TextView greetHeadView;
    private View networkErrorView;


    /**
     * Adapter position of the last tapped row, or -1 before any tap; each later non-empty setData
     * redraws that row.
     */
    private int lastClickedPosition = -1;

    public IMGreetListView(Context context) {
        super(context);
    }

    protected int getLayoutId() {
        return R.layout.view_im_greetlist;
    }

    /**
     * ViewFactory builds the page through init(): the page is laid out here once.
     */
    @Override
    public void init() {
        super.init();
        // titleBar is only assigned in onLoad, so a non-null value means the layout is already
        // built and a repeated init skips rebuilding it.
        if (titleBar == null) {
            onLoad();
        }
    }

    @Override
    public void onLoad() {
        setContentView(getLayoutId());
        this.titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        this.titleBar.setTitle(AppContexts.getString(R.string.greet_title));
        this.titleBar.setRbtnBg(R.drawable.ic_greet_title_right);
        emptyView = findViewById(R.id.list_empty_view);
        emptyView.setVisibility(GONE);
        greetHeadView = (TextView) findViewById(R.id.tv_greet_head);
        moreButton = new ImageView(getContext());
        moreButton.setImageResource(R.drawable.dynamic_notifiy_more_bg);
        moreButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The overflow button opens a popup with mark-all-read and greeting settings. The screen
        // is dimmed right after the popup shows and undimmed from its dismiss listener, so each
        // dim is paired with one removal.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationPopupWindow settingPopupWindow = new NotificationPopupWindow(((Activity) getContext()));
                settingPopupWindow.setOnNotificationClickListener(new NotificationPopupWindow.OnNotificationClickListener() {
                    @Override
                    public void onAllReadClick(View v) {
                        TrackMessGreetRead read = new TrackMessGreetRead();
                        Trackers.sendTrackData(read);
                        markAllRead();
                    }

                    @Override
                    public void onSettingClick(View v) {
                        // Rapid repeat taps are ignored so the settings screen is not started
                        // twice.
                        if (!ClickFilter.isFastClick(v)) {
                            getContext().startActivity(new Intent(getContext(), GreetSettingActivity.class));
                        }
                    }
                });
                settingPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        undimBackground();
                    }
                });
                settingPopupWindow.showAt(v);
                dimBackground();

            }
        });
        this.titleBar.setSubView(moreButton);
        this.titleBar.setStyle(2);
        networkErrorView = findViewById(R.id.network_error);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        pullRefresh = (InkePullToRefresh) findViewById(R.id.pull_refresh);
        // Pull-to-refresh clears notifications through the presenter, then calls the frame's
        // autoRefresh 500 ms later on the main thread; the timer's Subscription is handed to the
        // presenter via addSubscription.
        pullRefresh.setPtrHandler(new PullRefreshHandler(pullRefresh, itemHeightProvider) {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                presenter.clearNotifications();

                Subscription trigger = AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        pullRefresh.autoRefresh();
                    }
                }, 500L, TimeUnit.MILLISECONDS);
                presenter.addSubscription(trigger);
            }
        });

        presenter = new GreetListPresenter(this);

        initAdapter();
        // Opening the list resets the greeting counters held by ChatRemindManager.
        ChatRemindManager.getInstance().clearGreetCounts();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each resume first syncs the offline banner with the current network state, then asks the
        // presenter for fresh data.
        hasData();
        presenter.refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // greenrobot EventBus rejects a second registration of the same subscriber, so the
        // isRegistered check keeps repeated attaches harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Detach is the teardown point: after unregistering from EventBus, the presenter is
        // destroyed as well.
        presenter.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each NetworkChangeEvent, matched by the method
     * name and parameter type, so the banner follows connectivity while the view is attached.
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        hasData();
    }

    /**
     * With no network, shows the network error view and hides the greeting header; with the
     * network OK, does the reverse. Any other network mode leaves both views as they are. The
     * offline branch only changes anything while the error view is still GONE.
     */
    private void hasData() {
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            if (networkErrorView.getVisibility() == View.GONE) {
                networkErrorView.setVisibility(View.VISIBLE);
                greetHeadView.setVisibility(View.GONE);
            }
        } else if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            networkErrorView.setVisibility(View.GONE);
            greetHeadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        this.initialized = false;
    }

    /**
     * isAllRead ends true only if the contact list is null or empty, or if every contact has an
     * unread count of 0. For example, counts [0, 0, 3] break at the third contact with false. In
     * the all-read case a toast says so. Otherwise the remind version is cleared, and the
     * presenter marks all contacts read when a network is available.
     */
    private void markAllRead() {
        List<IChatContact> greetContacts = IMChatStatisticsManager.getInstance().getGreetContacts();
        boolean isAllRead = false;
        if (!CollectionUtils.isEmpty(greetContacts)) {
            for (IChatContact item : greetContacts) {
                if (item.getUnread_count() != 0) {
                    isAllRead = false;
                    break;
                }
                isAllRead = true;
            }
        } else {
            isAllRead = true;
        }
        if (isAllRead) {
            ToastUtil.show(AppContexts.getString(R.string.str_all_read));
        } else {
            ChatRemindManager.getInstance().clearRemindVersion();
            if (!Network.isNetworkAvailable(getContext())) {
                ToastUtil.show(getResources().getString(R.string.network_no_avaliable_sixin));
            } else {
                presenter.markAllRead(IMChatStatisticsManager.getInstance().getGreetContacts());
            }
        }
    }

    /**
     * Row height given to PullRefreshHandler: 44 dp converted to pixels at the app context's
     * density, e.g. 132 px at density 3.0.
     */
    private PullRefreshHandler.ItemHeightProvider itemHeightProvider = new PullRefreshHandler.ItemHeightProvider() {

        @Override
        public int getItemHeight() {
            return DensityUtils.dp2px(AppContexts.getAppContext(), 44.0F);
        }

    };

    /**
     * Builds the adapter only once, with an empty list so it has items before the first setData;
     * later calls keep the existing adapter.
     */
    private void initAdapter() {
        if (this.adapter == null) {
            this.adapter = new IMGreetListAdapter(getContext(), this);
            this.adapter.setItems(new ArrayList<IChatContact>());
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The dim uses ViewGroupOverlay, which exists from API 18 (JELLY_BEAN_MR2); older devices show
     * the popup without dimming.
     */
    private void dimBackground() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            addDimOverlay((Activity) getContext());
        }
    }

    private void undimBackground() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            removeDimOverlay((Activity) getContext());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void addDimOverlay(Activity activity) {
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        Drawable dim = new ColorDrawable(Color.BLACK);
        // Bounds come from the root view's size at the moment the popup shows and are not updated
        // afterwards.
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        // 30% black: 255 * 0.3 = 76.5, which the int cast truncates to 76.
        dim.setAlpha((int) (255 * 0.3f));
        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.add(dim);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void removeDimOverlay(Activity activity) {
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        ViewGroupOverlay overlay = parent.getOverlay();
        // clear removes every drawable in the root view's overlay, not only the one added by
        // addDimOverlay.
        overlay.clear();
    }

    /**
     * A null or empty result clears the adapter, redraws all rows and shows the empty view.
     * Otherwise the list is sorted in place, the last clicked row is notified and the sorted list
     * is handed to the adapter.
     */
    @Override
    public void setData(List<IChatContact> contactModels) {
        IKLog.info(TAG, "setData: " + (contactModels == null ? "null" : contactModels.size() + ""));
        loading = false;
        if (adapter != null) {
            if (CollectionUtils.isEmpty(contactModels)) {
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(VISIBLE);
            } else {
                emptyView.setVisibility(GONE);
                // Contacts with unread gifts come first
                Collections.sort(contactModels, new Comparator() {
                    @Override
                    public int compare(Object o, Object o1) {
                        return compareContacts((IChatContact) o, (IChatContact) o1);
                    }

                    public int compareContacts(IChatContact o1, IChatContact o2) {
                        // Returns -1 when only o1 has unread gifts, 1 when only o2 does, and 0
                        // otherwise. Collections.sort is stable, so e.g. [A(no gift), B(gift),
                        // C(no gift)] becomes [B, A, C] and the others keep their old order.
                        return (o2.getUnread_gift_count() > 0 ? 1 : 0) - (o1.getUnread_gift_count() > 0 ? 1 : 0);
                    }
                });
                // Refresh the last if possible
                if (lastClickedPosition >= 0) {
                    adapter.notifyItemChanged(lastClickedPosition);
                }

                adapter.setItems(contactModels);
            }
        }
    }

    /**
     * Removes the row whose contact equals the given one (located by indexOf), then shows the
     * empty view if no rows remain. Nothing happens if the contact is not listed or the adapter
     * has no items.
     */
    @Override
    public void addContact(IChatContact contact) {
        if (adapter == null || adapter.getItems() == null) return;

        int index = adapter.getItems().indexOf(contact);
        if (index >= 0) {
            adapter.removeItem(index);
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void removeAt(int position) {
        // A position of -1 stands for no single row, so the whole list is redrawn; any other value
        // redraws just that row.
        if (position != -1) {
            adapter.notifyItemChanged(position);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, final IChatContact model, int position, int type) {
        // Taps within 500 ms of the previous tap on this view are dropped.
        if (ClickFilter.isFastClick(500L, view)) return;
        if (model == null) return;
        UserModel userModel = IMChatContactEntity.getContact_user_bean(model);
        // When the parsed user has id 0, the id is read from the "uid" field of the raw
        // contact_user JSON. optInt gives 0 if that field is absent, and a parse error leaves the
        // id at 0.
        if (userModel != null && userModel.id == 0) {
            // Fall back to the uid stored in the contact JSON
            try {
                userModel.id = new JSONObject(model.getContact_user()).optInt("uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stored before leaving for the chat so that later setData calls redraw this row.
        lastClickedPosition = position;
        if (model.getUnread_count() != 0) {
            ChatRemindManager.getInstance().clearRemindVersion();
        }
        DMGT.openChatRoom(getContext(), userModel, 1, false, "", "", "otheruc", false);

    }

    @Override
    public void onItemLongClick(View view, final IChatContact model, final int position, int type) {
        TrackMessAction action = new TrackMessAction();
        Trackers.sendTrackData(action);
        showContactActions(model, position);
    }


    /**
     * Shows the read/delete dialog for a contact.
     */
    private void showContactActions(final IChatContact model, final int position) {
        // Contacts with unread messages get a two-item dialog (mark read, then delete); all others
        // only get delete. Mark read passes the position so the presenter can update that row,
        // while delete passes only the contact.
        if (model.getUnread_count() > 0) {
            IMChatListConfirmDialog.ConfirmItem readDialogItem = new IMChatListConfirmDialog.ConfirmItem();
            readDialogItem.label = "";
            readDialogItem.listener = new IMChatListConfirmDialog.ItemClickListener() {

                @Override
                public void onItemClick(Dialog dialog, Object item) {
                    TrackMessRead read = new TrackMessRead();
                    Trackers.sendTrackData(read);
                    ChatRemindManager.getInstance().clearRemindVersion();
                    presenter.clearUnread(model, position);
                    dialog.dismiss();
                }
            };

            IMChatListConfirmDialog.ConfirmItem delDialogItem = new IMChatListConfirmDialog.ConfirmItem();
            delDialogItem.label = "";
            delDialogItem.listener = new IMChatListConfirmDialog.ItemClickListener() {

                @Override
                public void onItemClick(Dialog dialog, Object item) {
                    TrackMessDelete delete = new TrackMessDelete();
                    Trackers.sendTrackData(delete);
                    presenter.removeContact(model);
                    dialog.dismiss();
                }
            };

            IMChatListConfirmDialog confirmDialog = new IMChatListConfirmDialog(getContext(), readDialogItem, delDialogItem);
            confirmDialog.show();
        } else {
            IMChatListConfirmDialog.ConfirmItem delDialogItem = new IMChatListConfirmDialog.ConfirmItem();
            delDialogItem.label = "";
            delDialogItem.listener = new IMChatListConfirmDialog.ItemClickListener() {

                @Override
                public void onItemClick(Dialog dialog, Object item) {
                    TrackMessDelete delete = new TrackMessDelete();
                    Trackers.sendTrackData(delete);
                    presenter.removeContact(model);
                    dialog.dismiss();
                }
            };
            IMChatListConfirmDialog confirmDialog = new IMChatListConfirmDialog(getContext(), delDialogItem);
            confirmDialog.show();
        }
    }


    /**
     * DiffUtil callback over oldList and newList. Any two contacts of the same class count as the
     * same item, so content alone decides whether a row is redrawn.
     */
    private static class ContactDiffCallBack extends DiffUtil.Callback {
        private List<IChatContact> oldList;
        private List<IChatContact> newList;

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getClass().equals(newList.get(newItemPosition).getClass());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final IChatContact beanOld = oldList.get(oldItemPosition);
            final IChatContact beanNew = newList.get(newItemPosition);

            // Contents match when update time, last message (null and empty both compare as an
            // empty string), unread count and unread gift count are all equal.
            return beanOld.getUpdate_time() == beanNew.getUpdate_time()
                    && nonNullMessage(beanOld.getLast_msg()).equals(
                    nonNullMessage(beanNew.getLast_msg()))
                    && beanOld.getUnread_count() == beanNew.getUnread_count()
                    && beanOld.getUnread_gift_count() == beanNew.getUnread_gift_count();
        }

        private String nonNullMessage(String msg) {
            return StringUtils.isEmpty(msg) ? "" : msg;
        }
    }


}
