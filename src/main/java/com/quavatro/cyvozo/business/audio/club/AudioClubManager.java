/*
 * Coordinates the current user's part in an audio club room. It connects room messages, a link
 * sender, a presenter that holds seat and link data, and the manager or guest dialogs, and it
 * keeps the local audio engine in step with the seat list. attach must run before startLink:
 * startLink loads link state and permission, starts the audio service and registers on EventBus,
 * and release undoes all of it. Most room callbacks are reposted to the handler, where version
 * checks on linkData drop stale updates before seats and link users are merged. Refreshes and
 * link-user updates pass through dispatchLinkUsers, which applies the user's own mute and hands
 * the lists to the UI callback or to EventBus.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.app.Activity;
import android.os.Handler;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.audio.base.ui.AudioUiCallback;
import com.quavatro.cyvozo.business.audio.club.apply.presenter.GuestPresenter;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyMessage;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.audio.club.event.AudioLinkPositionEvent;
import com.quavatro.cyvozo.business.audio.club.event.AudioUsersAndSeatsEvent;
import com.quavatro.cyvozo.business.audio.club.event.AudioVolumeEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubAgreeEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubLinkChangedEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubPermissionChangedEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubQuitMicEvent;
import com.quavatro.cyvozo.business.audio.club.event.LiveLinkListEvent;
import com.quavatro.cyvozo.business.audio.club.event.MakeFriendLoveValueEvent;
import com.quavatro.cyvozo.business.audio.club.event.UserMuteEvent;
import com.quavatro.cyvozo.business.audio.club.ClubLinkSender;
import com.quavatro.cyvozo.business.audio.club.link.ClubLinkSenderBase;
import com.quavatro.cyvozo.business.audio.club.manage.LinkApplyContract;
import com.quavatro.cyvozo.business.audio.club.manage.dialog.ManageNewDialog;
import com.quavatro.cyvozo.business.audio.club.manage.linkapply.LinkApplyDialogPresenter;
import com.quavatro.cyvozo.business.audio.club.model.AudioClubLinkStateModle;
import com.quavatro.cyvozo.business.audio.club.model.ClubLinkMKAgreeModel;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkUsersMsg;
import com.quavatro.cyvozo.business.room.link.msg.MuteMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteResponseMessage;
import com.quavatro.cyvozo.business.room.link.msg.SioMessage;
import com.quavatro.cyvozo.business.audio.club.seatSetting.ui.SeatSettingDialog;
import com.quavatro.cyvozo.business.audio.club.service.AudioLinkService;
import com.quavatro.cyvozo.business.audio.club.view.MakeFriendLoveValueListDialog;
import com.quavatro.cyvozo.business.audio.event.KeepAliveEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.union.callback.UnionSeatListener;
import com.quavatro.cyvozo.business.room.connection.RoomMessageDispatcher;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.user.account.event.UpdateTop3Rank;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.room.msg.ui.event.RoomMessageEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Receives room callbacks as the club event handler, learns when the initial link state has
 * loaded, gets audio service callbacks as the manager callback, and takes seat and head taps as
 * the seat listener.
 */
public class AudioClubManager implements AudioClubCallbacks.ClubEventHandler, AudioClubCallbacks.LinkStateLoadedListener, ClubManager.ClubManagerCallback, UnionSeatListener {
    /**
     * A null activity means detached. Dialog paths return early while it is null, and a failed
     * poll schedules no retry.
     */
    private Activity activity;
    protected LiveModel liveModel;
    private AudioClubMessageObserver roomListener;
    private ClubLinkSender linkSender;
    /**
     * A null linkData is the released state. Most callbacks check it first, because a message can
     * arrive after release.
     */
    private com.quavatro.cyvozo.business.audio.club.AudioClubPresenter linkData;
    /**
     * Used only when ClubPermissions.isManager() is true; applyController covers every other user.
     */
    private LinkApplyContract.LinkApplyPresenter manageController;
    private GuestPresenter applyController;

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * manager. The room callbacks post here, so the state changes they make run on that thread in
     * order.
     */
    private Handler handler = new Handler();
    /**
     * Holds the slot from onMkAgreeRemoved while the audio permission request is pending. The
     * ClubAgreeEvent handler sends it later, and release resets it to -1.
     */
    private int pendingSlt;
    private LinkAudioManager linkService = new LinkAudioManager();
    /**
     * Set on each attach and read only by autoSeatIfCreator.
     */
    private boolean newRoom = false;

    // 拉取麦位失败后的延时重试，最多重试3次
    private Runnable retryRunnable = new Runnable() {
        // Shared by every run of this one runnable. A successful poll does not reset it. For
        // example, a first failure posts a run that makes it 1 and polls; two more failures make
        // it 2, then 3; the next failure posts a run that sets it back to 0 without polling. That
        // gives three retries before it stops.
        private int retryCount = 0;

        @Override
        public void run() {
            // Once three retries have run, any copy still queued is removed and the count starts
            // over, so a later failed poll can retry again.
            if (retryCount >= 3) {
                retryCount = 0;
                handler.removeCallbacks(retryRunnable);
            } else {
                retryCount++;
                pollLinkState();
            }
        }
    };

    /**
     * Binds the manager to an activity. Objects that survived a detach are reused, so a re-attach
     * keeps the same sender and link data.
     */
    public void attach(Activity activity, boolean isNewRoom) {
        this.activity = activity;

        if (null == roomListener) {
            roomListener = new AudioClubMessageObserver();
        }
        // The listener is set on every attach because release clears it. It is also registered
        // with the dispatcher on every call.
        roomListener.setListener(this);
        RoomMessageDispatcher.getInstance().addListener(roomListener);

        if (null == linkSender) {
            linkSender = new ClubLinkSender();
        }

        if (null == linkData) {
            linkData = new com.quavatro.cyvozo.business.audio.club.AudioClubPresenter();
        }
        // Seeds the presenter from the ClubLinkStatus singleton, so a re-attached manager starts
        // from the link state the app already holds.
        linkData.setLinkState(ClubLinkStatus.getInstance().getStatus());

        newRoom = isNewRoom;

        // A new room, or a first attach, builds a presenter tied to the current sender and
        // linkData. Otherwise only the view supplier is pointed at the new activity, and the
        // presenter's state carries over.
        if (isNewRoom || null == manageController) {
            manageController = new LinkApplyDialogPresenter(ManageNewDialog.createProvider(activity), linkSender, linkData);
        } else {
            manageController.setViewSupplier(ManageNewDialog.createProvider(activity));
        }

        if (isNewRoom || null == applyController) {
            applyController = new GuestPresenter(activity, linkData, linkSender);
        } else {
            applyController.setActivity(activity);
        }
    }

    /**
     * 开始加入micTalk
     */
    public void startLink(LiveModel liveModel) {
        // Requires attach first, because linkData is created there. Passing this to loadLinkState
        // makes onLoaded run when that load finishes.
        this.liveModel = liveModel;
        int uid = UserManager.getInstance().getUid();

        linkData.loadLinkState(liveModel.id, this);
        linkData.loadPermission(uid, liveModel);
        linkData.setLiveModel(liveModel);

        // The callback is registered before the service starts, so onServiceReady and the voice
        // power reports reach this manager.
        linkService.registerCallback(this);
        AudioLinkService.start(linkService, liveModel);

        // Guards against a second registration, which greenrobot EventBus rejects with an
        // exception, for example when startLink runs twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * When set, UI updates go straight to it. When null, they go out as EventBus events, and those
     * events are skipped while the floating view is visible.
     */
    private AudioUiCallback uiCallback;

    public void setUiCallback(AudioUiCallback callback) {
        this.uiCallback = callback;
    }

    /**
     * Drops only the activity references. Link data, the sender and the room listener stay, so
     * isReleased stays false and attach can bind a new activity.
     */
    public void detach() {
        if (null != this.manageController)
            manageController.setViewSupplier((Supplier) null);
        if (null != this.applyController)
            applyController.setActivity((Activity) null);
        this.activity = null;
    }

    public boolean isDetached() {
        return null == activity;
    }

    public boolean isReleased() {
        return null == this.linkData;
    }

    /**
     * The early return makes a second call do nothing, because linkData is already null after the
     * first.
     */
    public void release() {
        if (null == this.linkData) {
            return;
        }
        if (null != this.roomListener) {
            // The listener is cleared before removal, so a message already being dispatched finds
            // no handler.
            roomListener.clearListener();
            RoomMessageDispatcher.getInstance().removeListener(this.roomListener);
        }
        this.roomListener = null;
        // Clears the permission state held in the shared ClubPermissions, not a field of this
        // manager.
        com.quavatro.cyvozo.business.audio.club.ClubPermissions.clearPermission();
        if (null != this.manageController) {
            manageController.dismissDialog();
            manageController.release();
        }

        this.manageController = null;
        if (null != this.applyController) {
            applyController.release();
        }
        this.applyController = null;
        if (null != this.linkData)
            this.linkData.reset();
        this.linkData = null;
        this.pendingSlt = -1;
        this.liveModel = null;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The callback is detached before the service stops, so its final callbacks no longer
        // reach this manager.
        this.linkService.registerCallback((ClubManager.ClubManagerCallback) null);
        AudioLinkService.stop(this.linkService);
    }

    /**
     * 拉取麦位状态，失败时延时重试
     */
    public void pollLinkState() {
        // Does nothing once released or before startLink has set liveModel. A queued retry then
        // also ends with no request.
        if (null == this.linkData || null == this.liveModel) {
            return;
        }
        AudioClubNetManager.getLinkState(this.liveModel.id,
                new HttpCallback<BeanResponse<AudioClubLinkStateModle>>() {

                    @Override
                    public void onSuccess(BeanResponse<AudioClubLinkStateModle> rsp) {
                        // A missing body is treated like a failure and schedules a retry.
                        if (null == rsp || null == rsp.getData()) {
                            scheduleRetry();
                            return;
                        }
                        AudioClubLinkStateModle state = rsp.getData();
                        // release can run while the request is in flight, so linkData is checked
                        // again inside the callback.
                        if (null == linkData)
                            return;
                        IKLog.debug("Link - ClubManager.getLinkStateInfo()" + state.mker.size());
                        linkData.updateLinkModelList(state.mker);
                        linkData.updateSeats(state.seats);
                        IKLog.debug("Link - getLinkStateInfo()");
                        // Pushes the merged list to the audio engine and the UI before checking
                        // whether the user is still on a seat.
                        refreshLinkInfo();
                        List<AudioLinkInfo> list = getLinkUsers();
                        // An empty list while linked means the user lost the seat on the server,
                        // so local sending stops.
                        if (CollectionUtils.isEmpty(list)) {
                            if (linkData.isLinked()) {
                                stopLinking();
                            }
                            return;
                        }
                        // Scans the list for the current user. Once found, linking stays true. For
                        // example, with entries for uids 5 and 9 and the current uid 9, linking
                        // ends true.
                        boolean linking = false;
                        int count = list.size();
                        for (int i = 0; i < count; i++) {
                            AudioLinkInfo info = list.get(i);
                            if (!linking) {
                                if (null != info.u && info.u.id == UserManager.getInstance().getUid()) {
                                    linking = true;
                                }
                            }
                        }
                        // The user is locally linked but missing from the server list, so sending
                        // stops and the state resets to 0.
                        if (!linking && linkData.isLinked()) {
                            stopLinking();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ClubLogger.log("ClubManager", "getLinkStateInfo Fail");
                        scheduleRetry();
                    }

                    private void scheduleRetry() {
                        // Removing the queued retry before posting keeps at most one retry
                        // pending. While detached, none is posted.
                        handler.removeCallbacks(retryRunnable);
                        if (null != activity) {
                            handler.postDelayed(retryRunnable, 1000L);
                        }
                    }

                }).subscribe(new DefaultSubscriber("getLinkStateInfo error."));
    }

    public LiveModel getLiveModel() {
        return this.liveModel;
    }

    @Override
    public void onLinkExpired() {
        IKLog.debug("AudioLinkSenderCallBack.onAudioSendKeepAlive()");
        if (null != this.linkData) {
            AudioLinkInfo linkInfo = this.linkData.getSelfLinkInfo();
            if (null != linkInfo) {
                ClubLogger.log("ClubManager", "Send KeepAlive Message  LiveId = " + liveModel.id + " slt = " + linkInfo.slt);
                this.linkSender.sendKeepAlive(this.liveModel.id, linkInfo.slt);
            }
        }
    }

    @Override
    public void onSidGet(int sid) {
        IKLog.debug("AudioLinkSenderCallBack.onLinkSenderSidGet()");
    }

    @Override
    public void onVoicePower(AudioLinkInfo linkInfo, int volume) {
        if (null == this.linkData) {
            return;
        }
        if (this.linkData.isUserMuted(linkInfo.u.id)) {
            return;
        }
        if (null != uiCallback) {
            uiCallback.onVoicePower(linkInfo, volume);
        } else {
            if (!FloatingViewManager.getInstance().isVisible())
                EventBus.getDefault().post(new AudioVolumeEvent(linkInfo, volume));
        }
    }

    @Override
    public void onServiceReady() {
        IKLog.debug("AudioLinkSenderCallBack.onServiceConnected()");
        refreshLinkInfo();
    }

    @Override
    public void onServiceLost() {
        IKLog.debug("AudioLinkSenderCallBack.onServiceDisconnected()");
    }

    @Override
    public void onServiceUnavailable() {
        IKLog.debug("AudioLinkSenderCallBack.onServiceNotAvailable()");
        if (null != this.linkData) {
            linkService.registerCallback(this);
            AudioLinkService.start(this.linkService, this.liveModel);
        }
    }

    /**
     * Returns a new list that is empty when released, so callers can change it without altering
     * linkData's own list. getSeats and getLinks below follow the same rule.
     */
    public List<AudioLinkInfo> getLinkUsers() {
        IKLog.debug("Link - getLinkModels()");
        List<AudioLinkInfo> list = new ArrayList<>();
        if (null != linkData) {
            list.addAll(linkData.getLinkInfos());
        }
        return list;
    }

    public List<LinkSeatModel> getSeats() {
        List<LinkSeatModel> list = new ArrayList<>();
        if (null != linkData) {
            list.addAll(linkData.getSeats());
        }
        return list;
    }

    public List<LiveLinkModel> getLinks() {
        List<LiveLinkModel> list = new ArrayList<>();
        if (null != linkData) {
            list.addAll(linkData.getLinkModels());
        }
        return list;
    }

    @Override
    public void onLoaded() {
        IKLog.debug("Link - onLoaded()");
        if (null == this.linkData)
            return;
        refreshLinkInfo();
        autoSeatIfCreator();
    }

    /**
     * Always dispatches with push false, so this path never starts sending. Only
     * onLinkUsersRemoved does.
     */
    public void refreshLinkInfo() {
        List<AudioLinkInfo> link_users = getLinkUsers();
        IKLog.debug("Link - onGotLinkInfo()" + link_users.size());
        // getVersion returns 0 once released. Otherwise it returns the version last accepted by
        // linkData.
        linkService.updateLinks(link_users, getVersion(), this.liveModel);
        dispatchLinkUsers(link_users, getVersion(), false);
    }

    /**
     * Applies the user's own mute, stops linking if the user's entry has vanished, optionally
     * starts sending, then hands the lists to the UI.
     */
    private void dispatchLinkUsers(List<AudioLinkInfo> link_users, long version, boolean push) {
        AudioLinkInfo self = findSelfInfo(link_users);
        if (null != self) {
            // Only a mute value of 1 counts as muted. For example, 0 or 2 both set the engine
            // unmuted, while the event carries the raw value.
            boolean mute = self.mute == 1;
            linkService.setMute(mute);
            EventBus.getDefault().post(new UserMuteEvent(self.u.id, self.mute));
        }
        // Linked locally but absent from the list means the seat was taken away, so sending stops
        // and the state resets.
        if (linkData.isLinked() && null == self) {
            stopLinking();
        }
        // Only the onLinkUsersRemoved path passes push true. Sending starts with the user's own
        // pladr and slt, and the version is then reported back.
        if (push && null != self) {
            linkService.startSend(liveModel.id, self.pladr, self.slt);
            if (linkSender != null) {
                linkSender.sendLinkVersion(version);
            }
        }
        if (null != uiCallback) {
            uiCallback.onLinkUsersChanged(link_users, getSeats());
        } else {
            if (!FloatingViewManager.getInstance().isVisible())
                EventBus.getDefault().post(new AudioUsersAndSeatsEvent(link_users, getSeats()));
        }
        // Posted on every dispatch, whatever uiCallback or the floating view are doing.
        EventBus.getDefault().post(new LiveLinkListEvent(getLinks()));
    }

    /**
     * Acts only for the creator of a room attached as new. If the creator is already in a
     * non-empty link list, the state becomes 2. If the list is empty, the creator applies for slot
     * 1 with the current version.
     */
    private void autoSeatIfCreator() {
        if (newRoom && null != liveModel && liveModel.isCreator() && null != linkData) {
            if (!linkData.isLinkListEmpty()) {
                if (linkData.isUserLinked(UserManager.getInstance().getUid())) {
                    linkData.setLinkState(2);
                }
            } else {
                linkSender.sendApply(UserManager.getInstance().getUid(), 1, getVersion());
            }
        }
    }

    /**
     * Does nothing outside an audio club. Otherwise it first posts a RoomMessageEvent, then a
     * manager opens the manage dialog with index -1, and a guest is routed by link state.
     */
    public void refreshMicState() {
        if (liveModel != null && liveModel.isAudioClub()) {
            EventBus.getDefault().post(new RoomMessageEvent());
        } else {
            return;
        }

        if (com.quavatro.cyvozo.business.audio.club.ClubPermissions.isManager()) {
            if (this.manageController != null) {
                manageController.showDialog(-1, false);
            }
        } else {
            if (this.applyController != null) {
                // State 0 applies for slot -1, state 2 opens the guest dialog, and any other state
                // toggles mute. For example, state 1 toggles mute.
                switch (linkData.getLinkState()) {
                    case 0:
                        applyController.applyForSlot(-1);
                        break;
                    case 2:
                        applyController.showDialog();
                        break;
                    default:
                        applyController.toggleMute();
                }
            }
        }
    }

    /**
     * The engine's override turns link mode and urls off before the base class stops sending.
     * Local mute and link state then return to 0.
     */
    private void stopLinking() {
        linkService.stopSendingIfNeeded();
        if (null != linkData) {
            this.linkData.setMute(0);
            this.linkData.setLinkState(0);
        }
    }

    /**
     * True only when the user's own entry has hold set and a non-zero dis_slt. For example, hold
     * true with dis_slt 3 returns true, and hold true with dis_slt 0 returns false. A null or
     * empty list returns false.
     */
    private boolean isSelfInvited(List<AudioLinkInfo> link_users) {
        boolean self = false;
        if (link_users != null && !link_users.isEmpty()) {
            int uid = UserManager.getInstance().getUid();
            for (AudioLinkInfo linkModel : link_users) {
                if (linkModel.u.id == uid) {
                    if (linkModel.hold && linkModel.dis_slt != 0) {
                        self = true;
                        break;
                    }
                }
            }
        }
        return self;
    }

    /**
     * Returns the first entry whose u.id matches the current uid. It returns null for a null or
     * empty list, or when no entry matches.
     */
    private AudioLinkInfo findSelfInfo(List<AudioLinkInfo> link_users) {
        if (link_users != null && !link_users.isEmpty()) {
            int uid = UserManager.getInstance().getUid();
            for (AudioLinkInfo linkModel : link_users) {
                if (linkModel.u.id == uid) {
                    return linkModel;
                }
            }
        }
        return null;
    }

    @Override
    public void onInfoClick(AudioLinkInfo linkModel) {
        if (null == linkModel || null == activity) {
            return;
        }
        int type = 2;
        if (com.quavatro.cyvozo.business.audio.club.ClubPermissions.isManager())
            type = 1;
        MakeFriendLoveValueListDialog dialog = new MakeFriendLoveValueListDialog(this.activity, type, this.liveModel, linkModel);
        com.quavatro.cyvozo.business.audio.club.DialogUtils.showDialogSafely(dialog);
    }

    @Override
    public void onHeadClick(AudioLinkInfo linkModel, int uIndex) {
        if (null == linkModel)
            return;
        int uid = UserManager.getInstance().getUid();
        if (linkModel.u.id == uid) {
            showSelfInfo(linkModel);
        } else {
            EventBus.getDefault().post(new AudioLinkPositionEvent(linkModel, uIndex));
        }
    }

    @Override
    public void onSeatClick(int index) {
        if (com.quavatro.cyvozo.business.audio.club.ClubPermissions.isManager()) {
            showSeatSettings(index);
        } else {
            applyForSeat(index);
        }
    }

    /**
     * selfId is read once, when the dialog is built. The confirm handler reuses that value even if
     * the seat changes while the dialog is open.
     */
    private void showSeatSettings(final int slt) {
        if (null == this.activity || null == this.linkData) {
            return;
        }
        SeatSettingDialog dialog = new SeatSettingDialog(this.activity);
        int selfId = this.linkData.getSelfIdByDisSlot(slt);
        dialog.updateSeatTexts(selfId, slt);
        dialog.setSeatSettingListener(new SeatSettingDialog.SeatSettingListener() {
            @Override
            public void onSeatConfirm() {
                if (null == linkSender) {
                    return;
                }
                int state;
                // getSelfIdByDisSlot returning 0 sends state 1, and any other id sends state 0.
                // For example, 0 gives 1 and 42 gives 0.
                if (selfId == 0) state = 1;
                else state = 0;
                linkSender.changeSeat(getVersion(), UserManager.getInstance().getUid(), slt, state);
            }

            @Override
            public void onUpMicClick() {
                if (null == linkSender) {
                    return;
                }
                // Status two means the user is already on a seat, so pressing asks to step down.
                // Otherwise the user applies for this slot.
                if (ClubLinkStatus.getInstance().isStatusTwo()) {
                    confirmDismount();
                } else {
                    linkSender.sendApply(UserManager.getInstance().getUid(), slt, getVersion());
                }
            }

            @Override
            public void onHoldMicClick() {
                if (null == manageController) {
                    return;
                }
                // Opens the manage dialog on this slot, passing true where refreshMicState passes
                // false.
                manageController.showDialog(slt, true);
            }
        });
        DialogUtils.showDialogSafely(dialog);
    }

    /**
     * quitMic is sent only from the positive button, with the version and own slot current at that
     * moment, not when the dialog opened.
     */
    private void confirmDismount() {
        if (null == activity) {
            return;
        }
        com.quavatro.cyvozo.common.widget.dialog.DialogUtils.showAlertDialogCancelable(activity, "提示", "确定要下麦吗？", "取消", "确定下麦", new InkeAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onNegativeClick(InkeAlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(InkeAlertDialog dialog) {
                dialog.dismiss();
                linkSender.quitMic(getVersion(), linkData.getSelfSlot());
            }
        });
    }

    /**
     * Status two only shows a toast. Status one toggles mute. Any other status applies for the
     * tapped slot.
     */
    private void applyForSeat(int slt) {
        if (ClubLinkStatus.getInstance().isStatusTwo()) {
            ToastUtil.show("您已经在麦上");
            return;
        }
        if (null == applyController)
            return;
        if (ClubLinkStatus.getInstance().isStatusOne()) {
            applyController.toggleMute();
        } else {
            applyController.applyForSlot(slt);
        }
    }

    /**
     * Binds the user with true and the room's live_type, and sets no private chat listener.
     */
    private void showSelfInfo(AudioLinkInfo linkModel) {
        if (null == activity || linkModel == null || null == liveModel)
            return;
        MyRoomUserInfoDialog dialog = new MyRoomUserInfoDialog(this.activity);
        dialog.bindUser(linkModel.u, true, null, liveModel.live_type);
        dialog.setPrivateChatListener(null);
        DialogUtils.showDialogSafely(dialog);
    }

    @Override
    public void onLinkUsersReceived(final AudioLinkUsersMsg msg) {
        handler.post(() -> {
            if (null == linkData) {
                return;
            }
            // A version that linkData does not accept drops the whole message, and nothing
            // changes.
            if (!linkData.acceptsVersion(msg.version)) {
                return;
            }
            linkData.setVersion(msg.version);
            linkData.updateSeats(msg.seat);
            linkData.updateAudioInfoList(msg.link_users);
            List<AudioLinkInfo> link_users = getLinkUsers();
            linkService.updateLinks(link_users, getVersion(), liveModel);
            dispatchLinkUsers(link_users, getVersion(), false);
        });
    }

    @Override
    public void onLinkUsersRemoved(final AudioLinkUsersMsg msg) {
        handler.post(() -> {
            if (null == linkData) {
                return;
            }
            if (!linkData.acceptsVersion(msg.version)) {
                return;
            }
            linkData.setVersion(msg.version);
            linkData.updateSeats(msg.seat);
            // While already on a seat, the only action is to report the current version. Otherwise
            // the user is moved to state 2, the full link list is pushed with sending turned on
            // (push = true), and an invited user then reports itself muted, as a manager in the room's
            // mute event and otherwise in the mute feedback.
            if (linkData.isLinked()) {	//是否在麦上
                linkSender.sendLinkVersion(getVersion());
            } else {
                linkData.setLinkState(2);
                // Records when this user went onto a seat, before the link list is replaced.
                linkData.setUpdateTime(System.currentTimeMillis());
                linkData.updateAudioInfoList(msg.link_users);
                List<AudioLinkInfo> list = getLinkUsers();
                // updateAll turns link mode on and switches urls before the dispatch below starts
                // sending.
                linkService.updateAll(list, getVersion(), liveModel);
                dispatchLinkUsers(list, getVersion(), true);
                boolean invited = isSelfInvited(list);
                if (invited && linkSender != null) {
                    if (com.quavatro.cyvozo.business.audio.club.ClubPermissions.isManager()) {
                        linkSender.sendMute(liveModel.id, UserManager.getInstance().getUid(), 1, 0);
                    } else {
                        linkSender.sendMute(1, "self", 0);
                    }
                }
            }
        });
    }

    @Override
    public void onLoveValuesUpdated(final List<MakeFriendAudiosLoveValue> list) {
        handler.post(() -> {
            if (uiCallback != null) {
                uiCallback.onLoveValuesUpdated(list);
            } else {
                if (!FloatingViewManager.getInstance().isVisible()) {
                    EventBus.getDefault().post(new MakeFriendLoveValueEvent(list));
                }
            }
        });
    }

    @Override
    public void onTop3RankUpdated(final UpdateTop3Rank msg) {
        handler.post(() -> {
            if (uiCallback != null)
                uiCallback.onTop3RankUpdated(msg);
            else {
                if (!FloatingViewManager.getInstance().isVisible()) {
                    EventBus.getDefault().post(msg);
                }
            }
        });
    }

    @Override
    public void onMkAgreeReceived(final ClubLinkMKAgreeModel msg) {
        handler.post(() -> {
            if (null == linkData) {
                return;
            }
            if (!linkData.acceptsVersion(msg.version)) {
                return;
            }
            linkData.setVersion(msg.version);
            linkSender.replyMkAgree("agree", getVersion(), msg.slt);
        });
    }

    @Override
    public void onForbidden() {
    }

    @Override
    public void onLinkStateChanged(final int num) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (com.quavatro.cyvozo.business.audio.club.ClubPermissions.isManager()) {
                    if (manageController != null) {
                        manageController.refresh();
                    }
                } else {
                    if (applyController != null) {
                        applyController.refreshIfShowing();
                    }
                }
                EventBus.getDefault().post(new ClubLinkChangedEvent());
            }
        });
    }

    @Override
    public void onMkAgreeRemoved(final ClubLinkMKAgreeModel model) {
        handler.post(() -> {
            if (null == linkData || null == linkSender) {
                return;
            }
            if (linkData.isLinked())
                return;
            if (InkePermission.hasPermissions(NetworkState.AUDIO_PERMISSION)) {
                linkSender.sendAgree(getVersion(), "agree", model.slt);
                return;
            }
            if (null == activity) {
                return;
            }
            // Without the permission, the slot is saved and only the denied permissions are
            // requested with code 300. The ClubAgreeEvent handler later sends the agree with this
            // saved slot.
            pendingSlt = model.slt;
            String[] array = NetworkState.getDeniedPermissions(activity, NetworkState.AUDIO_PERMISSION);
            if (array != null && array.length > 0) {
                InkePermission.requestPermissions(activity,
                        AppContexts.getString(R.string.apply_for_permission),
                        300,
                        array);
            }
        });
    }

    @Override
    public void onKeepAlive(final KeepAliveEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null == event || null == linkSender || null == linkData) {
                    return;
                }
                if (event.isError601() && linkData.isLinked()) {
                    linkSender.quitMic(getVersion(), linkData.getSelfSlot());
                }
            }
        });
    }

    @Override
    public void onPermissionUpdated(final ClubPermissionModel model) {
        if (null == model)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (model.to_uid != 0 && model.to_uid == UserManager.getInstance().getUid()) {
                    // The old role is read before setPermission overwrites it, so a demotion can
                    // be detected. For example, a manager who receives a non-manager model gets
                    // the manage dialog dismissed.
                    boolean isManager = com.quavatro.cyvozo.business.audio.club.ClubPermissions.isManager();
                    com.quavatro.cyvozo.business.audio.club.ClubPermissions.setPermission(liveModel, model);

                    if (isManager && !model.isManager()) {
                        if (null != manageController) {
                            manageController.dismissDialog();
                        }
                    }
                    EventBus.getDefault().post(new ClubPermissionChangedEvent());
                }
            }
        });
    }

    @Override
    public void onLinkEntityUpdate(final LinkApplyMessage msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (com.quavatro.cyvozo.business.audio.club.ClubPermissions.isManager()) {
                    if (null != manageController) {
                        manageController.onSeatEntity(msg);
                    }
                } else {
                    if (null != applyController) {
                        applyController.onSeatEntity(msg);
                    }
                }
            }
        });
    }

    @Override
    public void onMuteReceived(final MuteMessage msg) {
        if (msg == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (linkSender != null) {
                    linkSender.sendMute(msg.mute, "owner", 0);
                }
            }
        });
    }

    @Override
    public void onMuteCancelled(final MuteMessage msg) {
        if (msg == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (linkData != null) {
                    linkData.setUserMute(msg.op_uid, msg.mute);
                }
                EventBus.getDefault().post(new UserMuteEvent(msg.op_uid, msg.mute));
            }
        });
    }

    @Override
    public void onMuteResponseReceived(final MuteResponseMessage msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (msg == null) {
                    return;
                }
                // The local engine and linkData's mute change only when the response names the
                // current user.
                if (msg.userid == UserManager.getInstance().getUid()) {
                    // As in dispatchLinkUsers, only a mute value of 1 mutes the engine, while
                    // linkData stores the raw value.
                    linkService.setMute(msg.mute == 1);
                    if (linkData != null) {
                        linkData.setMute(msg.mute);
                    }
                }
            }
        });

    }

    @Override
    public void onSioMessageCleared(final SioMessage model) {
        ToastUtil.show(model.msg);
    }

    @Override
    public void onSioMessageReceived(final SioMessage sioModel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sioModel.isSuccess()) {
                    if (linkData != null) {
                        linkData.setMute(0);
                    }
                } else {
                    ToastUtil.show(sioModel.msg);
                }
            }
        });
    }

    @Override
    public void onSioMessageRemoved(final SioMessage sioModel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!sioModel.isSuccess()) {
                    ToastUtil.show(sioModel.msg);
                }
            }
        });
    }

    /**
     * EventBus delivers this on the main thread. It sends pendingSlt, which is -1 after release or
     * if no slot was saved.
     */
    public void onEventMainThread(ClubAgreeEvent event) {
        if (linkSender != null)
            linkSender.sendAgree(getVersion(), "agree", pendingSlt);
    }

    /**
     * Leaves the seat only while linked. The slot is read from linkData when the event arrives.
     */
    public void onEventMainThread(ClubQuitMicEvent event) {
        if (linkSender != null && null != linkData) {
            if (linkData.isLinked()) {
                linkSender.quitMic(getVersion(), linkData.getSelfSlot());
            }
        }
    }

    public void cancelAskKeepAlive() {
        IKLog.debug("ClubManager", "cancelSendAskKeepAlive");
        if (applyController != null)
            applyController.cancelKeepAlive();
    }

    /**
     * True when either presenter reports an active seat, whichever role the user holds.
     */
    public boolean isApplying() {
        return (applyController != null && applyController.isSeatActive())
                || (this.manageController != null && manageController.isSeatActive());
    }

    /**
     * Returns null before the first attach.
     */
    public ClubLinkSenderBase getLinkSender() {
        return linkSender == null ? null : linkSender;
    }


    public void setRoomBackground(RoomBgInfo info) {
        if (null != this.liveModel)
            liveModel.bg = info;
    }

    /**
     * False once released or when the link list is empty.
     */
    public boolean isLinkActive() {
        return null != this.linkData && !this.linkData.isLinkListEmpty();
    }

    /**
     * Returns -1 once released. Otherwise it returns whatever slot linkData holds for that user.
     */
    public int getSeatIndex(int userid) {
        return this.linkData == null ? -1 : this.linkData.getUserSlot(userid);
    }

    public long getVersion() {
        return this.linkData == null ? 0 : this.linkData.getVersion();
    }

    /**
     * This and the setters below forward to the audio engine directly and do not depend on attach
     * or link state.
     */
    public void setRecordGain(int value) {
        linkService.setVoiceGain(value);
    }

    public void setPlayGain(int value) {
        this.linkService.setMusicGain(value);
    }

    public void setTone(int value) {
        this.linkService.setMusicTone(value);
    }

    public void setEnvironment(int env) {
        this.linkService.setVoiceEnvironment(env);
    }

    public void setSoundPath(String param) {
        this.linkService.setAudioEffectParams(param);
    }

    /**
     * Passes the path to playMusic.
     */
    public void setBackgroundPath(String path) {
        this.linkService.playMusic(path);
    }

    /**
     * Forwards param to resumeMusic as given.
     */
    public void setEffectPath(String param) {
        this.linkService.resumeMusic(param);
    }

    public void pauseAudio() {
        this.linkService.pauseMusic();
    }

    /**
     * Stops the track that plays, so the next setBackgroundPath starts from its beginning.
     */
    public void resumeAudio() {
        this.linkService.stopMusic();
    }

    public void setMute(boolean mute) {
        this.linkService.setMute(mute);
    }

    public void setVolume(float volume) {
        this.linkService.setVolume(volume);
    }

    /**
     * true stops the foreground service, and false shows the notification instead.
     */
    public void setForeground(boolean fore) {
        if (fore)
            this.linkService.stopForegroundService();
        else
            this.linkService.showNotification();
    }

    /**
     * Audio service wrapper. Entering full link mode turns link mode on before the update and the
     * sender on after it. Stopping the sending turns both off first.
     */
    private final static class LinkAudioManager extends ClubManager {
        /**
         * Order matters: link mode is on before the links are pushed, and the urls switch only
         * after the receivers exist.
         */
        public void updateAll(List<AudioLinkInfo> list, long time, LiveModel model) {
            this.setLinkMode(true);
            this.updateLinks(list, time, model);
            switchUrls(true);
        }

        /**
         * Runs the base two-argument update, then adds receivers for the same list under the given
         * room.
         */
        public void updateLinks(List<AudioLinkInfo> list, long time, LiveModel model) {
            updateLinks(list, time);
            addReceivers(list, model);
        }

        /**
         * Despite its name, this sets no mute. It turns link mode off and switches urls with
         * false.
         */
        public void resetMuteState() {
            this.setLinkMode(false);
            this.switchUrls(false);
        }

        /**
         * Link mode and the urls are reset before the base class stops sending, so stopLinking
         * leaves both off.
         */
        @Override
        public void stopSendingIfNeeded() {
            this.resetMuteState();
            super.stopSendingIfNeeded();
        }
    }


}
