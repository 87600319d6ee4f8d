/*
 * Drives the seat-application flow for a guest. It sends ask, cancel, status and mute messages
 * through a ClubLinkSenderBase, reads link state, mute and times from AudioClubPresenter, and
 * pushes results to a GuestView. It listens on the default EventBus for apply, link-state and mute
 * events, and receives seat replies through onSeatEntity. While an application is pending, a
 * Handler loop resends a keep-alive every five seconds until it is cancelled. showDialog builds a
 * GuestDialog bound to this presenter and loads the apply list and the income split rate; release
 * stops the loop, hides the view and unregisters from the bus.
 */
package com.quavatro.cyvozo.business.audio.club.apply.presenter;

import android.app.Activity;
import android.os.Handler;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.AudioClubPresenter;
import com.quavatro.cyvozo.business.audio.club.DialogUtils;
import com.quavatro.cyvozo.business.audio.club.ClubLogger;
import com.quavatro.cyvozo.business.audio.club.apply.GuestView;
import com.quavatro.cyvozo.business.audio.club.apply.dialog.GuestDialog;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyMessage;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.event.LinkApplyEvent;
import com.quavatro.cyvozo.business.audio.club.event.LinkStateChangeEvent;
import com.quavatro.cyvozo.business.audio.club.event.UserMuteEvent;
import com.quavatro.cyvozo.business.audio.club.ClubLinkSender;
import com.quavatro.cyvozo.business.audio.club.link.ClubLinkSenderBase;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.room.msg.ui.event.RoomMessageEvent;
import com.quavatro.cyvozo.stats.UmengStats;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

import java.util.List;

public class GuestPresenter implements AudioClubCallbacks.SeatEventListener {
    private static final String TAG = "GuestPresenter";
    private AudioClubPresenter clubModel;
    private GuestView view;
    private ClubLinkSenderBase sender;
    private Activity activity;
    /**
     * Set by cancelApply and cleared by applyForSlot. onSeatEntity uses it to read the next reply
     * as a cancel result rather than an apply result.
     */
    private boolean cancelled = false;

    /**
     * Overwritten by each seat reply's applyStatus and by the size of each loaded list.
     */
    private int applierCount = 0;
    /**
     * Own place as computed by loadApplyList; it stays 1 until a loaded list contains this user.
     */
    private int mySlot = 1;
    /**
     * Requested slot, -1 when none is chosen; it is resent by the LinkApplyEvent handler and by
     * cancelApply.
     */
    private int slot = -1;

    public GuestPresenter(Activity context, AudioClubPresenter clubModel, ClubLinkSender sender) {
        this.activity = context;
        this.clubModel = clubModel;
        this.sender = sender;
        // The check avoids registering twice, which EventBus reports as an error.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Stops the keep-alive loop first, then hides any attached view, then leaves the bus; the view
     * reference itself is kept.
     */
    public void release() {
        cancelKeepAlive();
        if (view != null) {
            view.hide();
        }
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    public void setView(GuestView mDialog) {
        this.view = mDialog;
    }

    public void applyForSlot(int toDisSlot) {
        // Clearing cancelled makes the next seat reply count as an apply result.
        cancelled = false;
        slot = toDisSlot;

        // Without the link permissions, nothing is sent here. Only the still-denied permissions
        // are requested, and only when an activity is set.
        if (InkePermission.hasPermissions(NetworkState.LINK_PERMISSIONS)) {
            sender.sendLinkApply(clubModel.getVersion(), "ask", clubModel.getLiveId(), slot);
            sendKeepAlive();
            UmengStats.trackLinkApply("" + clubModel.getLiveModel().show_id);
        } else if (activity != null) {
            String[] permissions = NetworkState.getDeniedPermissions(activity, NetworkState.LINK_PERMISSIONS);
            if (permissions != null && permissions.length > 0) {
                InkePermission.requestPermissions(activity, AppContexts.getString(R.string.apply_for_permission), 301, permissions);
            }
        }
    }


    /**
     * Resends the ask with the stored slot and starts a keep-alive round; each call posts one more
     * delayed task.
     */
    public void onEventMainThread(final LinkApplyEvent event) {
        sender.sendLinkApply(clubModel.getVersion(), "ask", clubModel.getLiveId(), slot);
        sendKeepAlive();
    }

    public void cancelApply() {
        sender.sendLinkApply(clubModel.getVersion(), "cancel", clubModel.getLiveId(), slot);
        IKLog.debug(TAG, "sendCancelLinkApply cancelSendAskKeepAlive");
        // The keep-alive stops before the reply arrives, and cancelled then routes that reply to
        // the cancel branch.
        cancelKeepAlive();
        cancelled = true;
        slot = -1;
    }

    public void sendStatus() {
        sender.sendLinkStatus(clubModel.getVersion(), clubModel.getSelfSlot());
    }

    @Override
    public void onSeatEntity(LinkApplyMessage linkApplyMessage) {

        // A null message leaves the count as it was and falls into the failure branch of whichever
        // case applies.
        if (linkApplyMessage != null) {
            applierCount = linkApplyMessage.applyStatus;
        }

        if(cancelled) {
            // Cancel case: success hides the dialog and sets link state 0, while failure shows the
            // cancel button again.
            if(linkApplyMessage != null && linkApplyMessage.isSuccess()) {
                if(view != null) {
                    // 取消成功，关闭弹窗
                    view.hide();
                }
                clubModel.setLinkState(0);
            } else {
                if(view != null) {
                    view.showCancelState();
                }
            }
        } else {
            // Apply case: success shows the waiting screen with mySlot, closes the dialog and then
            // sets link state 1; failure restores the apply button.
            if(linkApplyMessage != null && linkApplyMessage.isSuccess()) { // 申请成功
                if(view != null) {
                    view.onSlotChanged(mySlot);
                    view.dismissDialog();
                }
                clubModel.setLinkState(1);

            } else {
                if(view != null) {
                    view.showApplyState();
                }
            }
        }
    }

    private void updateButtonText() {

        if (view != null) {

            // States 0 and 1 get the same title; other states leave the title unchanged.
            int mStatus =  clubModel.getLinkState();

            if (mStatus == 0) {
                view.setTitleText("申请上麦");

            } else if (mStatus == 1) {
                        view.setTitleText("申请上麦");
            }
        }
    }


    public void onEventMainThread(LinkStateChangeEvent event) {
        onLinkStatusChanged(event.previousState, event.currentState);
    }
    /**
     * 链接状态变化
     *
     * @param preStatus 先前状态
     * @param newStatus 新的状态
     */
    public void onLinkStatusChanged(int preStatus, int newStatus) {
        ClubLogger.log(TAG, "onLinkStatusChanged: " + preStatus + " " + newStatus);
        // Once talking (state 2), the application is over, so the keep-alive loop stops even when
        // no view is attached.
        if (newStatus == 2) {
            IKLog.debug(TAG, "onLinkStatusChanged cancelSendAskKeepAlive");
            cancelKeepAlive();
        }
        if (view != null) {

            if (newStatus == 2) {
                view.showTalkingState();
            } else if (newStatus == 0) {
                view.showIdleState();
            } else if (newStatus == 1) {
                view.showWaitingState();
                view.dismissDialog();
            }

            // Going from a seat back to idle (2 to 0) also closes the dialog after the idle screen
            // is drawn.
            if (preStatus == 2 && newStatus == 0) {
                view.closeDialog();
            }
        }
    }


    public void onEventMainThread(UserMuteEvent event) {
        onMuteChanged(event.uid, event.mute);
    }


    /**
     * 静音状态变化
     */
    public void onMuteChanged(int uid, int mute) {
        if (view != null) {
            view.setMuteState(mute);
        }
    }

    public void toggleMute() {
        // The new state is the opposite of the club model's current mute flag (1 is muted). The
        // icon is not changed here; onMuteChanged changes it when a UserMuteEvent arrives.
        if (isMuted()) {
            sendMuteState(0, "self");
        } else {
            sendMuteState(1, "self");
        }
    }

    public void sendMuteState(int mute, String from) {
        sender.sendMute(mute, from, 1);
    }

    /**
     * 获取申请列表
     */
    public void loadApplyList() {
        AudioClubNetManager.getLinkApplyList(clubModel.getLiveId()).subscribe(rsp -> {
            // A null response, null data or null list leaves every field and the view unchanged.
            if (rsp != null && rsp.getData() != null) {

                List<LinkApplyUserEntity> appliers = rsp.getData().list;
                if (appliers != null) {
                    applierCount = appliers.size();
                    if (view != null) {
                        // showApplyUsers may append the footer entry to this same list, so the
                        // size read below can include it.
                        view.showApplyUsers(appliers);
                    }
                    // 更新自己的位置
                    for (int i = 0; i < appliers.size(); i++) {
                        if (appliers.get(i).id == UserManager.getInstance().getUid()) {
                            // The place is counted from the end of the list: with size 4 and the
                            // user at index 1, mySlot becomes 3.
                            mySlot = appliers.size() - i;
                            break;
                        }
                    }
                    updateButtonText();
                }
            }
        });
    }

    /**
     * 获取分成比例
     */
    public void fetchDivideRate() {
        AudioClubNetManager.getRoomDivideRate(clubModel.getLiveModel().creator.id,
                clubModel.getLiveId(), "residentlive").subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleResponse((BeanResponse) o);
            }

            public void handleResponse(BeanResponse<AudioClubNetManager.RoomDivideRateResult> response) {
                // Failure shows a toast; success shows the rate only when both the data and the
                // view are present.
                if (response.success) {
                    onSuccess(response);
                } else {
                    onFailure();
                }
            }

            private void onFailure() {
                ToastUtil.show("获取失败");
            }


            private void onSuccess(BeanResponse<AudioClubNetManager.RoomDivideRateResult> response) {
                if (response != null) {
                    AudioClubNetManager.RoomDivideRateResult judge = response.getData();
                    if (judge != null) {
                        if (view != null) {
                            view.showDivideRate(judge.data);
                        }
                    }
                }
            }
        });
    }

    public void refreshIfShowing() {
        // Reloads only while a dialog is attached and on screen.
        if (view == null || !view.isShowing()) {
            return;
        }
        loadApplyList();
    }

    public boolean isMuted() {
        return clubModel.getMute() == 1;
    }

    public long getLinkStartTime() {
        // The update time serves as the link start in milliseconds, since GuestDialog subtracts it
        // from currentTimeMillis.
        return clubModel.getUpdateTime();
    }

    public int getLinkStatus() {
        return clubModel.getLinkState();
    }

    public int getMySlot() {
        return mySlot;
    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds this
     * presenter.
     */
    private Handler handler = new Handler();

    public void setActivity(Activity context) {
        this.activity = context;
    }

    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            sendKeepAlive();
        }
    };

    /**
     * Sends one keep-alive and then reposts keepAliveTask after 5000 ms, forming a loop that runs
     * until cancelKeepAlive removes the pending run. Without a sender or club model, it cancels
     * instead.
     */
    private void sendKeepAlive() {
        if (sender == null || clubModel == null) {
            IKLog.debug(TAG, "sendAskKeepAlive mSender == null || mClubModel == null cancelSendAskKeepAlive");
            cancelKeepAlive();
        } else {
            sender.sendAskKeepAlive(clubModel.getLiveId());
            handler.postDelayed(keepAliveTask, 5000L);
        }
    }

    public void cancelKeepAlive() {
        IKLog.debug(TAG, "cancelSendAskKeepAlive");
        // removeCallbacks drops every pending run of keepAliveTask, so extra rounds posted by
        // repeated asks stop together.
        handler.removeCallbacks(keepAliveTask);
    }

    @Override
    public boolean isSeatActive() {
        // Seat events count as active only while a dialog is attached and showing.
        if (view == null) return false;
        return view.isShowing();
    }

    public void showDialog() {
        if (activity != null) {
            // Each call builds a new dialog, which binds itself as the view in its constructor.
            // Being new, it is not yet showing, so it is shown and then filled with the apply list
            // and the rate.
            GuestDialog dialog = new GuestDialog(activity, this);
            if (!dialog.isShowing()) {
                DialogUtils.showDialogSafely(dialog);
                loadApplyList();
                fetchDivideRate();
            }
            // The RoomMessageEvent is posted whenever an activity is set, whether or not the
            // dialog was shown.
            EventBus.getDefault().post(new RoomMessageEvent());
        }
    }

}
