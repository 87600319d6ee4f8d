/*
 * Bottom-sheet list of users who applied to link in a live room, driven by LinkApplyListPresenter
 * through the LinkApplyView methods. Setting the presenter requests the room's apply list. The
 * results come back through showApplyUsers, which switches between the list and the empty tip. The
 * dialog listens on EventBus from construction until dismiss(): a user-click event opens a profile
 * dialog, and an accept event forwards the linked user to the host callback and closes the sheet.
 * The cancel button withdraws the application and keeps LinkStateManager's applied flag in step
 * with the outcome.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.adapter.LinkListAdapter;
import com.quavatro.cyvozo.business.room.link.callback.LinkSlotCallback;
import com.quavatro.cyvozo.business.room.link.callback.LinkUserCallback;
import com.quavatro.cyvozo.business.room.link.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.room.link.event.LinkAcceptEvent;
import com.quavatro.cyvozo.business.room.link.event.UserClickEvent;
import com.quavatro.cyvozo.business.room.link.presenter.LinkApplyListPresenter;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class LinkListViewDialog extends InkeBaseBottomSheetDialog implements View.OnClickListener, LinkApplyView {
    private RecyclerView recyclerView;
    private TextView emptyTipView;
    private LinkListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list handed to the adapter once; later results refill it in place instead of
     * replacing it.
     */
    private List<LinkApplyUserEntity> applyUsers;
    private int listType;
    private LinkSlotCallback managerCallback;
    private LinkUserCallback hostManagerCallback;
    private LinkApplyListPresenter presenter;

    private LinkContract.LinkMainPresenter linkPresenter;

    private LinearLayout cancelLayout;
    private Button cancelButton;

    private Context context;
    private LiveModel liveModel;

    public LinkListViewDialog(Context context, LiveModel model, int listType) {
        super(context);
        this.context = context;
        this.liveModel = model;

        this.applyUsers = new ArrayList<>(5);
        this.listType = listType;
        // The check avoids registering the same instance twice; dismiss() holds the matching
        // unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onContentCreated() {
        super.onContentCreated();
        // Starts in the empty state until showApplyUsers delivers a non-empty list.
        showEmptyView();
    }

    private void loadData() {
        Logger.infoRecord(true,"LinkListViewDialog","willLoadData");
        // Skips the request when there is no room model, the room id is blank or no presenter is
        // set; setLinkPresenter is the only caller here, so each presenter assignment loads once.
        if (liveModel != null && !StringUtils.isBlank(liveModel.id) && this.presenter != null) {
            this.presenter.loadApplyList(liveModel.id);
            Logger.infoRecord(true,"LinkListViewDialog","LoadData");
        }


    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        emptyTipView = (TextView) this.findViewById(R.id.empty_tip);

        cancelLayout = (LinearLayout) this.findViewById(R.id.cancel_layout);
        cancelButton = (Button) this.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_link_list;
    }


    public void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyTipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showApplyUsers(List<LinkApplyUserEntity> userModels) {
        // A null or empty result shows the empty tip and leaves applyUsers and the adapter as they
        // were.
        if (CollectionUtils.isEmpty(userModels)) {
            showEmptyView();
        } else {
            showListView();
            applyUsers.clear();
            applyUsers.addAll(userModels);
            // The adapter is created on the first non-empty result and bound to applyUsers. Later
            // results refill that list and call notifyListChanged; for example, going from 3 to 5
            // applicants updates the same adapter.
            if (adapter == null) {
                adapter = new LinkListAdapter(this.getContext());
                adapter.setItems(applyUsers);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyListChanged();
            }
        }
    }

    public void showListView() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyTipView.setVisibility(View.GONE);
    }

    @Override
    public void setLinkListener(LinkSlotCallback userLinkManagerCallback) {
        this.managerCallback = userLinkManagerCallback;
    }

    @Override
    public void setLinkPresenter(LinkApplyListPresenter linkListPresenter) {
        this.presenter = linkListPresenter;
        // Loading is tied to presenter assignment, so the list is requested as soon as a presenter
        // arrives.
        this.loadData();
    }

    @Override
    public void showApplySuccess() {
        // Clears the applied flag and closes the sheet; dismiss() also ends the EventBus
        // subscription.
        LinkStateManager.getInstance().setApplied(false);
        this.dismiss();
    }

    @Override
    public void showApplyFailed() {
        // Reverses what onClick did ahead of the result: onClick cleared the applied flag and
        // disabled the button, so this sets the flag back to true and re-enables the button for
        // another try.
        LinkStateManager.getInstance().setApplied(true);
        cancelButton.setEnabled(true);
    }

    @Override
    public void setMainPresenter(LinkContract.LinkMainPresenter presenter) {
        this.linkPresenter = presenter;
        // recyclerView and cancelLayout must already exist, so this only takes effect after
        // initViews; a null presenter only stores the field.
        if(presenter!= null && recyclerView!=null){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(recyclerView.getLayoutParams());
            // While speaking, the cancel bar is hidden and the list keeps its layout params.
            // Otherwise the bar is shown, and the list gets a 44dp top and 64dp bottom margin on a
            // copy of its current params, converted to pixels for the screen density.
            if (this.linkPresenter.isSpeaking()) {
                cancelLayout.setVisibility(View.GONE);
            } else {
                cancelLayout.setVisibility(View.VISIBLE);
                params.bottomMargin = DensityUtils.dip2px(ResourceUtils.getAppContext(),64.0F);
                params.topMargin = DensityUtils.dip2px(ResourceUtils.getAppContext(),44.0F);
                recyclerView.setLayoutParams(params);
            }
        }

    }

    @Override
    public void setInviteInfo(LinkUserCallback hostManagerCallback) {
        this.hostManagerCallback = hostManagerCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // Stays disabled until showApplyFailed re-enables it, so repeated taps cannot send
                // several cancel requests; the applied flag is cleared at once, before any result
                // arrives.
                cancelButton.setEnabled(false);
                if (this.presenter != null) {
                    this.presenter.cancelApply();

                }
                LinkStateManager.getInstance().setApplied(false);
                break;
        }
    }

    private void showUserInfo(UserModel userModel) {
        if (userModel != null) {
            // The current user's own profile uses MyRoomUserInfoDialog and any other user uses
            // RoomUserInfoDialog; both casts need the constructor context to be an Activity.
            if (userModel.id == UserManager.getInstance().getUid()) {
                MyRoomUserInfoDialog roomUserInfoDialog = new MyRoomUserInfoDialog((Activity) context);
                roomUserInfoDialog.setData2(userModel, false, null, "");
                roomUserInfoDialog.show();
            } else {
                RoomUserInfoDialog roomUserInfoDialog = new RoomUserInfoDialog((Activity) context);
                roomUserInfoDialog.setData2(userModel, false, null, "");
                roomUserInfoDialog.show();
            }
        }
    }

    public void onEventMainThread(UserClickEvent linkShowUserInfoEvent) {
        showUserInfo(linkShowUserInfoEvent.user);
    }

    /**
     * The accepted link user goes to the host callback, if one is set, before the sheet closes.
     */
    public void onEventMainThread(LinkAcceptEvent event) {
        if (hostManagerCallback != null) {
            hostManagerCallback.onUserUpdated(event.linkUser);
        }
        this.dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every close that goes through dismiss() ends the subscription begun in the constructor;
        // the check skips unregistering when it has already been done.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
