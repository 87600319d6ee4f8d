/*
 * Shows a room's users in a paged list inside a centered dialog and opens a user-info dialog when
 * one of them is tapped. The dialog is the view for RoomCrowdPresenter: refresh asks for the first
 * 30 users, a scroll listener asks for the next 30 once the last row is visible, and showFirstPage
 * and showMorePage fill the adapter. The loading and hasMore flags are shared by the scroll
 * listener and these callbacks, so only one request runs at a time and paging stops at the end or
 * at 100 rows. EventBus registration follows window attach and detach so that a CloseDialogEvent
 * can dismiss the dialog.
 */
package com.quavatro.cyvozo.business.room.roomcrowdmvp.view;

import org.aspectj.lang.JoinPoint;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.RoomCrowdContract;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.presenter.RoomCrowdPresenter;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomCrowdAdapter;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.UserInfoDialogState;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.event.CloseDialogEvent;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dialog listing the users of a room.
 */
public class CrowdDialog extends CommonDialog implements RoomCrowdContract.View2,
        RoomCrowdAdapter.CrowdItemClickListener {

    private RecyclerView recyclerView;
    private InkeLoadingView loadingView;
    private View emptyView;
    /**
     * Set when a request starts and cleared in the page callbacks; while it is set, the scroll
     * listener will not send another load.
     */
    private boolean loading;
    /**
     * Whether another page may exist; only showFirstPage sets it after a full page of 30, and a
     * short page, an empty page or the 100-row cap clears it.
     */
    private boolean hasMore;
    private RoomCrowdAdapter adapter;
    private CyvoZoBaseActivity activity;
    private String roomId;
    private String liveLocation;
    private RoomCrowdPresenter presenter;
    private RoomUserInfoBaseDialog.PrivateChatListener privateChatListener;
    private Set<String> whiteNames = new HashSet<String>();
    /**
     * Also makes showFirstPage skip the hasMore check and append an id -2 row after exactly 50
     * users.
     */
    private boolean isRecord;

    /**
     * context must be an CyvoZoBaseActivity, or the cast throws. When isRecord is true, refresh
     * sends no request.
     */
    public CrowdDialog(Context context, String mRoomId, boolean isRecord) {
        super(context, R.style.room_crowd_dialog);
        // Kept both as the owner activity and for the user-info dialogs opened from onItemClick.
        activity = (CyvoZoBaseActivity) context;
        roomId = mRoomId;
        this.isRecord = isRecord;

        setOwnerActivity(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_room_crowd, null);
        setContentView(view);
        // The width is the same in both orientations and only the height changes; any other
        // orientation value keeps the window size given by the style.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getAttributes().width = activity.getResources()
                    .getDimensionPixelSize(R.dimen.dimens_dip_306);
            getWindow().getAttributes().height = activity.getResources()
                    .getDimensionPixelSize(R.dimen.dimens_dip_300);
        } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getAttributes().width = activity.getResources()
                    .getDimensionPixelSize(R.dimen.dimens_dip_306);
            getWindow().getAttributes().height = activity.getResources()
                    .getDimensionPixelSize(R.dimen.dimens_dip_510);
        }
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        // init looks up views in the content view, so it must run after setContentView.
        init();
    }

    public void setLiveLocation(String mLiveLocation) {
        liveLocation = mLiveLocation;
    }

    /**
     * The set reaches the adapter only when initAdapter first creates it, so it must be set before
     * the first non-empty page arrives; the same holds for setLiveLocation.
     */
    public void setWhiteNames(Set<String> mCityWhiteNames) {
        whiteNames = mCityWhiteNames;
    }

    private void init() {
        presenter = new RoomCrowdPresenter(this);
        loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);
        emptyView = findViewById(R.id.list_emptyview);
        // Tapping the empty view retries through onClick, which calls refresh.
        emptyView.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.crowd_list);
        recyclerView.setHasFixedSize(true);
        final SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging starts only when scrolling has stopped and the last visible position is
                // the adapter's final item, for example position 29 of 30 items.
                boolean scrollToLast = (newState == RecyclerView.SCROLL_STATE_IDLE
                        && recyclerView.getAdapter() != null
                        && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition()
                        == recyclerView.getAdapter().getItemCount() - 1);
                if (scrollToLast && hasMore && !loading && adapter != null
                        && !CollectionUtils.isEmpty(adapter.getItems())) {
                    // Set before loadMore so that another idle event arriving before the response
                    // cannot start a second request.
                    loading = true;
                    loadMore();
                }
            }
        });
        refresh();
    }

    public void refresh() {
        loading = true;

        loadingView.show();
        emptyView.setVisibility(View.GONE);

        if (!isRecord) {
            // Always starts at offset 0 with a page size of 30, the same size that showFirstPage
            // checks against.
            presenter.loadFirstPage(roomId, 0, 30);

        } else {
            hasMore = false;
        }
    }

    public void loadMore() {
        loading = true;

        // The number of rows already shown is the offset of the next page: after a first page of
        // 30, the request asks for index 30.
        presenter.loadMorePage(roomId, adapter.getItems().size(), 30);
    }

    @Override
    public void showFirstPage(ArrayList<UserModel> users) {
        loadingView.hide();
        loading = false;
        // Reset before the checks so that a short or empty first page ends paging.
        hasMore = false;

        if (CollectionUtils.isEmpty(users)) {
            if (adapter != null) {
                // An empty first page clears earlier rows, so a retry that returns nothing does
                // not leave old users on screen.
                adapter.removeAllItems();
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);

            if (!isRecord && users.size() >= 30) {
                hasMore = true;
            }
            // Creates and attaches the adapter only on the first non-empty page; later pages reuse
            // it.
            initAdapter();

            if (isRecord && users.size() == 50) {
                // marker item appended when the list limit is reached
                UserModel userModel = new UserModel();
                // Only the id is set on the marker row; every other field keeps its default.
                userModel.id = -2;
                users.add(userModel);
            }
            // setItems replaces what the adapter held, so a refresh drops pages that were loaded
            // before it.
            adapter.setItems(users);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMorePage(ArrayList<UserModel> users) {
        loading = false;
        if (CollectionUtils.isEmpty(users)) {
            hasMore = false;
        } else {
            // This count includes any id -2 marker row already appended.
            int adapterSize = adapter.getItemCount();
            if (users.size() < 30) {
                hasMore = false;
            }

            // Once 100 or more rows are shown, the new page is dropped and paging stops.
            if (adapterSize >= 100) {
                hasMore = false;
            } else {
                List<UserModel> addModels;
                // Caps the list at 100 real rows. With 80 rows and 30 new users, 110 >= 100, so
                // only the first 100 - 80 = 20 users are taken, the id -2 marker follows them and
                // paging stops. With 60 rows, all 30 users are added and hasMore stays true.
                if (users.size() + adapterSize >= 100 && 100 - adapterSize >= 0 && 100 - adapterSize <= users.size()) {//根据之前加载的数量去定
                    addModels = users.subList(0, 100 - adapterSize);
                    UserModel userModel = new UserModel();
                    userModel.id = -2;
                    addModels.add(userModel);
                    hasMore = false;
                } else {
                    addModels = users;
                }
                adapter.addItems(addModels);
            }
        }
    }

    public void setPrivateChatListener(
            RoomUserInfoBaseDialog.PrivateChatListener privateChatListener) {
        this.privateChatListener = privateChatListener;
    }

    protected void initAdapter() {
        if (adapter == null) {
            adapter = new RoomCrowdAdapter(getContext());
            adapter.setItems(new ArrayList<UserModel>());
            adapter.setLiveLocation(liveLocation);
            adapter.setCityWhiteNames(whiteNames);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_emptyview:
                refresh();
                break;
        }
    }

    @Override
    public void onItemClick(UserModel data) {
        if (data != null) {
            // Closes this list before opening the info dialog for the tapped user.
            dismiss();

            // The current user's own row opens MyRoomUserInfoDialog and every other user opens
            // RoomUserInfoDialog; both are bound the same way.
            if (data.id == UserManager.getInstance().getUid()) {
                MyRoomUserInfoDialog myRoomUserInfoDialog = new MyRoomUserInfoDialog(activity);
                myRoomUserInfoDialog.bindUser(data, true, null, "");
                if (privateChatListener != null) {
                    myRoomUserInfoDialog.setPrivateChatListener(privateChatListener);
                }
                myRoomUserInfoDialog.show();
            } else {
                RoomUserInfoDialog roomUserInfoDialog = new RoomUserInfoDialog(activity);
                roomUserInfoDialog.bindUser(data, true, null, "");
                if (privateChatListener != null) {
                    roomUserInfoDialog.setPrivateChatListener(privateChatListener);
                }
                roomUserInfoDialog.show();
            }
        }
    }

    /**
     * EventBus calls this on the main thread for every CloseDialogEvent posted while the dialog is
     * registered.
     */
    public void onEventMainThread(CloseDialogEvent event) {
        dismiss();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered checks prevent a second registration if the window attaches again, and
        // prevent unregistering when the dialog is not registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        super.show();
        // The shared dialog-showing flag is only changed while RoomManager reports being in a
        // room, both here and in dismiss.
        if (RoomManager.ins().isInRoom) {
            UserInfoDialogState.getInstance().setDialogShowing(true);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (RoomManager.ins().isInRoom) {
            UserInfoDialogState.getInstance().setDialogShowing(false);
        }
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void handleEmptyClick(CrowdDialog target, View v, JoinPoint joinPoint) {
        // Runs the same body as a direct click, so an empty-view click that comes through here
        // also triggers refresh.
        target.onClick(v);
    }
}
