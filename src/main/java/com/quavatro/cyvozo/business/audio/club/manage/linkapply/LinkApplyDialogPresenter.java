/*
 * Presenter for the link-apply dialog of an audio club room. It shows the dialog for a chosen
 * seat, sets the dialog's state from the club presenter's link state, and loads the apply list and
 * room users to fill it. Apply, invite, mute and slot actions go out through ClubLinkSenderBase.
 * State, mute and link-list changes arrive through EventBus and the club presenter's listeners.
 * The constructor registers with both, so release must be called when the presenter is done.
 */
package com.quavatro.cyvozo.business.audio.club.manage.linkapply;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.AudioClubPresenter;
import com.quavatro.cyvozo.business.audio.club.DialogUtils;
import com.quavatro.cyvozo.business.audio.club.link.ClubLinkSenderBase;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyMessage;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.event.LinkStateChangeEvent;
import com.quavatro.cyvozo.business.audio.club.event.UserMuteEvent;
import com.quavatro.cyvozo.business.audio.club.manage.LinkApplyContract;
import com.quavatro.cyvozo.business.audio.club.manage.NetUserListSource;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.collect.Iterables;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func2;
import rx.Observable;

public class LinkApplyDialogPresenter implements DialogInterface.OnDismissListener, AudioClubCallbacks.LinkInfoStateListener, LinkApplyContract.LinkApplyPresenter {
    private final ClubLinkSenderBase sender;
    private AudioClubPresenter clubPresenter;
    private Supplier2<LinkApplyContract.LinkApplyView> viewSupplier;
    /**
     * Cast to Dialog throughout, so the supplier must return Dialog subclasses; this stays set
     * after dismissal until the next showDialog.
     */
    private LinkApplyContract.LinkApplyView view;
    private LinkApplyContract.UserListSource userListSource;
    private int slot = -1;
    private boolean applyPending = false;

    public LinkApplyDialogPresenter(Supplier2<LinkApplyContract.LinkApplyView> viewSupplier, ClubLinkSenderBase sender, AudioClubPresenter presenter) {
        this.viewSupplier = viewSupplier;
        this.clubPresenter = presenter;
        this.sender = sender;
        this.userListSource = new NetUserListSource();
        // Adds itself to the club presenter's listeners; the isRegistered check avoids registering
        // with EventBus twice.
        presenter.addListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void release() {
        // Undoes both registrations from the constructor; without this, the event bus and the club
        // presenter keep referencing and calling this presenter.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        clubPresenter.removeListener(this);
    }

    @Override
    public void setViewSupplier(Supplier2<LinkApplyContract.LinkApplyView> supplier2) {
        this.viewSupplier = supplier2;
        // Dismisses the dialog built from the old supplier; the next showDialog builds from the
        // new one.
        dismissDialog();
    }

    @Override
    public void loadApplyList(final boolean manageUnlinkedSeat) {
        // Runs the apply-list request and the user-list load together; zip calls the combiner only
        // after both have emitted, so if either source fails, no list update happens.
        Observable.zip(AudioClubNetManager.getLinkApplyList(clubPresenter.getLiveId()),
                userListSource.loadUserList(clubPresenter.getLiveId(), UserManager.getInstance().getUid())

                , new Func2<BeanResponse<LinkApplyListEntity>, List<UserModel>, Boolean>() {

                    @Override
                    public Boolean call(BeanResponse<LinkApplyListEntity> rsp, List<UserModel> list) {

                        List<LinkApplyUserEntity> applys = new ArrayList<LinkApplyUserEntity>();
                        if (rsp != null && rsp.getData() != null && rsp.getData().list != null) {
                            LinkApplyListEntity resultEntity = rsp.getData();
                            applys = resultEntity.list;
                        }

                        // Results that arrive after the dialog has closed are dropped; linked
                        // users are read from the club presenter at this moment, not from the
                        // request.
                        if (view != null && ((Dialog) view).isShowing())
                            view.showApplyList(applys == null ? new ArrayList<LinkApplyUserEntity>() : applys, clubPresenter.getLinkInfos(), list == null ? new ArrayList<UserModel>() : list, manageUnlinkedSeat);
                        return true;
                    }
                }
        ).subscribe(new DefaultSubscriber(""));
    }


    @Override
    public void loadUserList() {
        // Loads users alone and shows them only while the dialog is showing; errors go to
        // Iterables.errorPrinter instead of the view.
        userListSource.loadUserList(clubPresenter.getLiveId(), UserManager.getInstance().getUid()).subscribe(new Action1<List<UserModel>>() {
            @Override
            public void call(List<UserModel> users) {
                onUsersLoaded(users);
            }

            public void onUsersLoaded(List<UserModel> users) {
                if (view != null && ((Dialog) view).isShowing())
                    view.showUsers(users);
            }
        }, Iterables.errorPrinter());
    }

    @Override
    public void inviteUser(int uid) {
        // Sends a fixed -1 rather than the stored slot field, together with the club version and
        // live id.
        sender.sendInvite(clubPresenter.getVersion(), clubPresenter.getLiveId(), -1, uid);
    }

    @Override
    public void applyToLink(int uid) {
        if (clubPresenter.isUserLinked(uid)) {
            ToastUtil.show("用户已在麦上");
            return;
        }

        // Uses the slot set by showDialog, which is -1 before any dialog has been shown and after
        // every dismiss.
        sender.sendApply(uid, slot, clubPresenter.getVersion());
    }

    @Override
    public void setUserMute(int uid, int mute) {
        sender.sendMute(clubPresenter.getLiveId(), uid, mute, 1);
    }

    @Override
    public void changeUserSlot(int uid, int newSlot) {
        // The current user's own move uses sendSelfSlot; any other uid goes through sendUserSlot
        // with the target uid.
        if (uid == UserManager.getInstance().getUid())
            sender.sendSelfSlot(clubPresenter.getVersion(), newSlot);
        else
            sender.sendUserSlot(uid, clubPresenter.getVersion(), newSlot);
    }

    @Override
    public Dialog dismissDialog() {
        return view == null ? null : DialogUtils.dismissDialogSafely((Dialog) view);
    }

    @Override
    public Dialog showDialog(int slot, boolean manageUnlinkedSeat) {
        this.slot = slot;
        view = viewSupplier.get();
        final Dialog dialog = (Dialog) view;
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The dismiss listener clears the seat, and the presenter is bound before any state call
        // reaches the view.
        dialog.setOnDismissListener(LinkApplyDialogPresenter.this);
        view.bindPresenter(this, manageUnlinkedSeat);

        // Maps link state 0, 1 and 2 to idle, accepted and linking; any other value leaves the
        // view as bound.
        int mStatus = clubPresenter.getLinkState();
        if (mStatus == 0) {
            view.showIdle();
        } else if (mStatus == 1) {
            view.showAccepted();
        } else if (mStatus == 2) {
            view.showLinking();
        }

        return DialogUtils.showDialogSafely(dialog);
    }

    @Override
    public void refresh() {
        if (view != null && ((Dialog) view).isShowing())
            loadApplyList(false);
    }

    @Override
    public boolean canManage() {
        // Management is allowed exactly when the club presenter reports isFull.
        return clubPresenter.isFull();
    }

    @Override
    public boolean isSeatActive() {
        return view != null && ((Dialog) view).isShowing();
    }

    /**
     * 上麦申请成功或失败
     */
    @Override
    public void onSeatEntity(LinkApplyMessage linkApplyMessage) {
        // With applyPending set, success returns to idle with link state 0 and failure shows a
        // cancel error. Otherwise, success moves to accepted with link state 1 and failure shows
        // an apply error. A null message counts as failure, and the link state updates even when
        // there is no view.
        if (applyPending) {
            if (linkApplyMessage != null && linkApplyMessage.isSuccess()) {
                if (view != null)
                    view.showIdle();
                clubPresenter.setLinkState(0);
            } else {
                if (view != null)
                    view.showCancelFailed();
            }
        } else {
            if (linkApplyMessage != null && linkApplyMessage.isSuccess()) {
                if (view != null)
                    view.showAccepted();
                clubPresenter.setLinkState(1);
            } else {
                if (view != null)
                    view.showApplyFailed();
            }
        }
    }

    public void onEventMainThread(LinkStateChangeEvent event) {
        handleStateChange(event.previousState, event.currentState);
    }

    /**
     * Unlike the other handlers, this one updates the view even when the dialog is not showing, as
     * long as a view was created.
     */
    public void handleStateChange(int preStatus, int newStatus) {
        if (view != null) {
            if (newStatus == 2) {
                view.showLinking();
            } else if (newStatus == 0) {
                view.showIdle();
            } else if (newStatus == 1) {
                view.showAccepted();
            }

            // A drop from linking straight to idle also closes the dialog; for example, preStatus
            // 2 and newStatus 0 show idle, then dismiss.
            if (preStatus == 2 && newStatus == 0)
                dismissDialog();
        }
    }

    public void onEventMainThread(UserMuteEvent event) {
        handleMuteChange(event.uid, event.mute);
    }


    public void handleMuteChange(int uid, int mute) {
        // Reaches the view only while the dialog is showing; note that updateSeat takes mute
        // before uid.
        if (view != null && ((Dialog) view).isShowing())
            view.updateSeat(mute, uid);
    }

    @Override
    public void onLinkInfoChanged(List<AudioLinkInfo> linkInfos) {
        // Any change to the linked users reloads the apply list with manageUnlinkedSeat false, but
        // only while the dialog is showing.
        if (view != null && ((Dialog) view).isShowing())
            loadApplyList(false);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        slot = -1;
    }
}
