/*
 * Guest-side controller for a linked live room with several guests. It takes link signalling from
 * the room message hub and from EventBus, keeps the presenter's shared room state (links, version,
 * guest flag) in step, and drives the entry view, the apply/invite/end dialogs and the slot
 * layout. A viewer's path runs like this: an entry click checks permissions and opens the waiting
 * or preview dialog, and applying sends a link request. The host's invite then opens the invite
 * dialog, and accepting it sends a confirm. The confirm message adds the host and self links and
 * turns the user into a guest. Most handlers post their work to the inherited mainHandler, and
 * several drop messages whose version the presenter rejects. The constructor registers with both
 * buses and release() unregisters them, so release() must run before the instance is dropped.
 */
package com.quavatro.cyvozo.business.room.multilives;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.audio.makefriend.MakeFriendUserLinkEndDialog;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.msg.ConfirmMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.EndMicChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyUserNumChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteMessage;
import com.quavatro.cyvozo.business.room.link.msg.SioMessage;
import com.quavatro.cyvozo.business.room.link.msg.StartMicChangeMessage;
import com.quavatro.cyvozo.business.room.message.RoomMessageHub;
import com.quavatro.cyvozo.business.room.multilives.entity.EmojiEnterEvent;
import com.quavatro.cyvozo.business.room.multilives.entity.KeepAliveEvent;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiCutEvent;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkInviteConfirmEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkRefuseEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkedGuestsUpdateEvent;
import com.quavatro.cyvozo.business.room.multilives.presenter.GuestMultiLivePresenter;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkEnterView;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkInviteDialog;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkUserApplyPreviewDialog;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkUserApplyWaitingDialog;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkUserControlLayout;
import com.quavatro.cyvozo.business.room.ui.activity.VideoController;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.NoticeEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the link event callbacks that MultiLinkMessageObserver forwards to it, and the entry
 * view's click listener. The flags hasApplied and pendingLink decide what an entry click opens,
 * and inviteMicMessage carries the host's invite through to the confirm handler.
 */
public class MultiLinkUserManager extends MultiLinkHandlerHolder implements MultiLinkEventListener, MultiLinkEnterView.EnterClickListener {
    private Context context;
    /**
     * Owns the room state (links by slot), the message version and the guest flag. Nearly every
     * handler reads or writes state through it.
     */
    public GuestMultiLivePresenter linkController;
    private MultiLinkUserApplyPreviewDialog applyPreviewDialog;
    private MultiLinkUserApplyWaitingDialog applyWaitingDialog;
    private MultiLinkInviteDialog inviteDialog;
    private MultiLinkEnterView enterView;
    private LiveModel liveModel;
    private MultiLinkMessageObserver roomListener;
    /**
     * Set true after the preview dialog's apply. Cleared on waiting-dialog cancel, invite refuse
     * or accept, a matching host refusal and release(). While true, an entry click always opens
     * the waiting dialog.
     */
    private boolean hasApplied = false;
    /**
     * True from accepting an invite until the confirm arrives. It is also cleared by a new invite,
     * a matching host refusal, removal of the current user's slot and release(). While true,
     * onEnterClick does nothing.
     */
    private boolean pendingLink = false;
    /**
     * Set only when checkPermission actually launched a permission request. The PermissionEvent
     * handler uses it so that it re-runs the entry flow only for a request this class made.
     */
    private boolean permissionRequested = false;
    /**
     * Last invite received. onConfirmMic reads its slt, adr and pladr to build the host and self
     * links, so an invite must be processed before its confirm.
     */
    private InviteMicMessage inviteMicMessage;
    private MultiLinkUserControlLayout controlLayout;
    /**
     * Created lazily on first use and then reused for every link end.
     */
    private MakeFriendUserLinkEndDialog makeFriendLinkEndDialog;


    /**
     * With a null liveModel nothing is set up: no config, no observers, and linkController and the
     * other fields stay null.
     */
    public MultiLinkUserManager(Context context, LiveModel liveModel, MultiLinkUserControlLayout controlLayout) {
        if (liveModel != null) {
            this.setupLiveConfig(liveModel);
            this.context = context;
            this.liveModel = liveModel;
            this.controlLayout = controlLayout;
            // The observer holds this instance and calls the MultiLinkEventListener methods below
            // for room messages, once it is registered with the hub.
            this.roomListener = new MultiLinkMessageObserver(this);
            RoomMessageHub.getInstance().registerObserver(this.roomListener);
            this.linkController = new GuestMultiLivePresenter(liveModel, this.controlLayout);
            // Tapping an empty slot re-enters the entry flow, but only while LiveModelChecks
            // reports the room as linked.
            this.controlLayout.setOnEmptyClickListener(() -> {
                if (LiveModelChecks.isLinked(this.liveModel)) {
                    this.onEnterClick();
                }
            });
            // Subscribes the onEventMainThread handlers for PermissionEvent and NoticeEvent.
            // EventBus calls these on the main thread.
            EventBus.getDefault().register(this);
        }
    }

    // Layout and encoder defaults for the multi-link room
    private void setupLiveConfig(LiveModel liveModel) {
        // These are static fields, so every reader of MultiLinkConfig shares them. Each
        // constructed manager writes the same values again. The 3 by 2 grid gives six cells,
        // matching maxGuests.
        if (liveModel != null) {
            MultiLinkConfig.aspectRatio = 1.3333333730697632;
            MultiLinkConfig.defaultMode = 0;
            MultiLinkConfig.width = 1024;
            MultiLinkConfig.height = 576;
            MultiLinkConfig.columnCount = 3;
            MultiLinkConfig.rowCount = 2;
            MultiLinkConfig.maxGuests = 6;
            MultiLinkConfig.topMargin = 140;
        }
    }

    /**
     * Tears down in one pass: presenter release, dismissal of the three apply/invite dialogs,
     * hiding the entry view, clearing both flags and unregistering from both buses. After this,
     * the hub and EventBus no longer call into the instance.
     */
    public void release() {
        if (this.linkController != null) {
            this.linkController.release();
        }

        if (this.applyPreviewDialog != null) {
            this.applyPreviewDialog.dismiss();
        }

        if (this.applyWaitingDialog != null) {
            this.applyWaitingDialog.dismiss();
        }

        if (this.inviteDialog != null) {
            this.inviteDialog.dismiss();
        }

        if (this.enterView != null) {
            this.enterView.setVisibility(View.GONE);
        }

        this.pendingLink = false;
        this.hasApplied = false;
        RoomMessageHub.getInstance().unregisterObserver(this.roomListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passes a fresh live model, link list and mute type to the presenter. Does nothing when the
     * constructor skipped setup.
     */
    public void updateLinkState(LiveModel liveModel, List<LiveLinkModel> linkModels, int muteType) {
        if (this.linkController != null) {
            this.linkController.updateLiveModel(liveModel, linkModels, muteType);
        }

    }

    /**
     * Builds a new entry view on each call and replaces any earlier one. The presenter places it
     * into contentView. onEnterClick and showApplyWaitingDialog read enterView.getData(), so this
     * must run before the first entry click.
     */
    public void showEnterView(ViewGroup contentView) {
        this.enterView = new MultiLinkEnterView(this.context);
        this.enterView.bindLiveModel(this.liveModel, false);
        this.linkController.showEnterView(this.enterView, contentView);
        this.enterView.updateVisibility();
        this.enterView.setMultiLinkEenterClickListener(this);
    }

    /**
     * Reports false when no presenter exists, not only when the user is off mic.
     */
    public boolean isGuest() {
        return this.linkController != null ? this.linkController.isGuest() : false;
    }

    /**
     * Sends the apply only when the room id and stream address are non-empty and the user is
     * logged in. Otherwise it does nothing and reports no error to the caller.
     */
    public void sendLinkRequest() {
        if (this.liveModel != null && !TextUtils.isEmpty(this.liveModel.stream_addr) && !TextUtils.isEmpty(this.liveModel.id) && UserManager.getInstance().isLoggedIn()) {
            MultiLinkMessageSender.sendLinkApply(this.liveModel.id, this.liveModel.stream_addr, UserManager.getInstance().getUid());
        }

    }

    /**
     * Retries the entry flow when a permission result with code 3 comes after this class asked.
     * checkPermission resets permissionRequested at the start of the retry, so one request leads
     * to at most one retry unless a new request is launched.
     */
    public void onEventMainThread(PermissionEvent event) {
        if (event.code == 3 && this.permissionRequested) {
            this.onEnterClick();
        }
    }

    /**
     * Returns true only when every required permission is already granted. Otherwise it requests
     * the denied ones with request code 100 and returns false. If the helper reports none denied
     * despite the failed check, nothing is requested and the flag stays false.
     */
    private boolean checkPermission() {
        this.permissionRequested = false;
        boolean result = false;
        if (!InkePermission.hasPermissions(PermissionHelper.REQUIRED_PERMISSIONS)) {
            String[] permissions = PermissionHelper.getDeniedPermissions(this.context, PermissionHelper.REQUIRED_PERMISSIONS);
            if (permissions != null && permissions.length > 0) {
                String msg = ResourceUtils.getString(R.string.apply_for_permission);
                InkePermission.requestPermissions(this.context, msg, 100, permissions);
                this.permissionRequested = true;
            }
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onEnterClick() {
        // Runs only for a user who has permissions, is not already a guest and has no accepted
        // invite pending. For example, with hasApplied false and two users in the apply list, the
        // waiting dialog opens. With an empty list, the preview dialog opens in non-applied mode.
        boolean hasPermission = this.checkPermission();
        if (hasPermission && !this.linkController.isGuest() && !this.pendingLink) {
            if (this.hasApplied) {
                this.showApplyWaitingDialog();
            } else {
                List<MultiLinkApplyUserEntity> applyUsers = this.enterView.getData();
                if (!CollectionUtils.isEmpty(applyUsers)) {
                    this.showApplyWaitingDialog();
                } else {
                    this.showApplyPreviewDialog(false);
                }
            }

        }
    }

    /**
     * The dialog and its callback are created once. The apply list and hasApplied are bound again
     * before each show, so the dialog reflects the state at the moment of the click.
     */
    private void showApplyWaitingDialog() {
        if (this.applyWaitingDialog == null) {
            this.applyWaitingDialog = new MultiLinkUserApplyWaitingDialog(this.context);
            this.applyWaitingDialog.setCallBack(new MultiLinkUserApplyWaitingDialog.WaitingCallback() {
                @Override
                public void onSettingClick() {
                    // Settings reopens the preview in applied mode, which setHasApply(true) tells
                    // the preview dialog.
                    MultiLinkUserManager.this.showApplyPreviewDialog(true);
                }

                @Override
                public void onCancelClick() {
                    // Only the local flag is cleared here; no cancel message is sent from this
                    // callback.
                    MultiLinkUserManager.this.hasApplied = false;
                }

                @Override
                public void onApplyClick() {
                    MultiLinkUserManager.this.showApplyPreviewDialog(false);
                }
            });
        }

        this.applyWaitingDialog.bindData(this.liveModel, this.enterView.getData(), this.hasApplied);
        this.applyWaitingDialog.show();
    }

    /**
     * applyPreview is passed straight to setHasApply. true comes from the waiting dialog's
     * settings button, false from a fresh apply.
     */
    private void showApplyPreviewDialog(boolean applyPreview) {
        if (this.applyPreviewDialog == null) {
            this.applyPreviewDialog = new MultiLinkUserApplyPreviewDialog(this.context);
            this.applyPreviewDialog.setCallBack(new MultiLinkUserApplyPreviewDialog.ApplyCallback() {
                @Override
                public void onApply() {
                    // hasApplied is set and the toast shown whether or not sendLinkRequest passed
                    // its checks and sent anything.
                    MultiLinkUserManager.this.sendLinkRequest();
                    MultiLinkUserManager.this.hasApplied = true;
                    ToastUtils.show("连麦申请成功");
                    // The dialog stays open for 2000 ms after applying, then closes. The field
                    // still refers to the same dialog because it is created only once.
                    MultiLinkUserManager.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MultiLinkUserManager.this.applyPreviewDialog.dismiss();
                        }
                    }, 2000L);
                }
            });
        }

        this.applyPreviewDialog.setHasApply(applyPreview);
        this.applyPreviewDialog.show();
    }

    @Override
    public void onConfirmMic(final ConfirmMicMessage confirmMicMessage) {
        // Runs on the handler so that room state and views change in one place. pendingLink is
        // cleared before the version check, so even a stale confirm re-enables entry clicks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onConfirmMicEvent----ready to add self------"});
                MultiLinkUserManager.this.pendingLink = false;
                // checkVersion returning true marks the message as stale and it is ignored.
                // Otherwise its version becomes the current one before any state changes.
                if (confirmMicMessage != null && !MultiLinkUserManager.this.linkController.checkVersion(confirmMicMessage.version)) {
                    MultiLinkUserManager.this.linkController.setVersion(confirmMicMessage.version);
                    // Only an "agree" answer adds links. Any other answer just leaves pendingLink
                    // cleared.
                    if (!TextUtils.isEmpty(confirmMicMessage.ans) && confirmMicMessage.ans.equals("agree") && MultiLinkUserManager.this.linkController != null) {
                        boolean mIsFirst = false;
                        // Slot -1 holds the host's entry. It is missing when this is the first
                        // link the viewer has seen.
                        LiveLinkModel temp = MultiLinkUserManager.this.linkController.getRoomState().getLinkBySlot(-1);
                        // First link: the host entry is built from the room creator and the
                        // invite's pladr address, marked as receive-only with link_id "-1", and
                        // added. Normal playback is then released. The context must be a
                        // VideoController for the casts below.
                        if (temp == null) {
                            mIsFirst = true;
                            temp = new LiveLinkModel();
                            if (MultiLinkUserManager.this.liveModel != null) {
                                temp.user = MultiLinkUserManager.this.liveModel.creator;
                            }

                            temp.slot = -1;
                            temp.addr = MultiLinkUserManager.this.inviteMicMessage.pladr.address;
                            temp.isSendMode = false;
                            temp.link_id = "-1";
                            MultiLinkUserManager.this.linkController.getRoomState().addLink(temp);
                            ((VideoController) MultiLinkUserManager.this.context).releasePlayback();
                        }

                        ((VideoController) MultiLinkUserManager.this.context).setFullScreen(false);

                        // The user's own entry takes its slot and address from the stored invite
                        // and its link id from the confirm. It is marked as sending.
                        LiveLinkModel info = new LiveLinkModel();
                        info.user = UserManager.getInstance().getCurrentUser();
                        info.slot = MultiLinkUserManager.this.inviteMicMessage.slt;
                        info.addr = MultiLinkUserManager.this.inviteMicMessage.adr;
                        info.link_id = confirmMicMessage.lk_id;
                        info.isSendMode = true;
                        MultiLinkUserManager.this.linkController.getRoomState().addLink(info);
                        // On the first link the layout starts with every link, host included, and
                        // each slot is unmuted. Otherwise only the new self entry is shown and
                        // unmuted.
                        if (mIsFirst) {
                            MultiLinkUserManager.this.controlLayout.startLinkUsers(MultiLinkUserManager.this.linkController.getRoomState().getLinks());
                            List<LiveLinkModel> list = MultiLinkUserManager.this.linkController.getRoomState().getLinks();

                            for (LiveLinkModel m : list) {
                                MultiLinkUserManager.this.controlLayout.setSlotMuted(m.slot, false);
                            }

                            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onConfirmMicEvent----add self changeMode ------"});
                        } else {
                            MultiLinkUserManager.this.controlLayout.showLinkUser(info);
                            MultiLinkUserManager.this.controlLayout.setSlotMuted(info.slot, false);
                        }

                        // Follow relations load for all current links, then the presenter marks
                        // the user as a guest, which later entry clicks and handlers check.
                        List<LiveLinkModel> data = MultiLinkUserManager.this.linkController.getRoomState().getLinks();
                        MultiLinkUserManager.this.linkController.loadFollowRelations(data);
                        MultiLinkUserManager.this.linkController.setGuest(true);
                        MultiLinkUserManager.this.postEmojiShow();
                        Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onConfirmMicEvent----add self finish ------"});
                    }
                }

            }
        });
    }


    @Override
    public void onSioMessage(SioMessage msg) {
        Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onHostEndMicEvent-----host close the live ---"});
        // Only a current guest reacts. It looks up its own entry by uid, shows the link-end dialog
        // if one is found and hides the emoji entry. It does not remove links or reset the guest
        // flag itself. With an empty link list it returns early and emoji stays as is.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (MultiLinkUserManager.this.linkController.isGuest()) {
                    List<LiveLinkModel> linkedUsers = MultiLinkUserManager.this.linkController.getRoomState().getLinks();
                    if (CollectionUtils.isEmpty(linkedUsers)) {
                        return;
                    } else {
                        LiveLinkModel me = null;
                        for (int i = 0; i < linkedUsers.size(); i++) {
                            LiveLinkModel user = linkedUsers.get(i);
                            if (user.getLinkUserId() == UserManager.getInstance().getUid()) {
                                me = user;
                                break;
                            }
                        }
                        if (me != null) {
                            MultiLinkUserManager.this.showMakeFriendLinkEnd(me);
                        }
                        MultiLinkUserManager.this.postEmojiHide();
                    }
                }
            }
        });

    }

    /**
     * Posts show = 0 on EventBus for whatever subscribes to EmojiEnterEvent.
     */
    private void postEmojiHide() {
        EmojiEnterEvent enterEvent = new EmojiEnterEvent();
        enterEvent.show = 0;
        EventBus.getDefault().post(enterEvent);
    }

    /**
     * Posts show = 1, the counterpart of postEmojiHide, sent once the user becomes a guest.
     */
    private void postEmojiShow() {
        EmojiEnterEvent enterEvent = new EmojiEnterEvent();
        enterEvent.show = 1;
        EventBus.getDefault().post(enterEvent);
    }

    @Override
    public void onInviteMic(final InviteMicMessage msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is replaced before the dialog is shown, so a later invite overwrites
                // an earlier one. onConfirmMic always reads the latest one.
                MultiLinkUserManager.this.inviteMicMessage = msg;
                MultiLinkUserManager.this.showInviteDialog(MultiLinkUserManager.this.inviteMicMessage);
            }
        });
    }

    /**
     * Any pending accept is dropped and an open preview dialog is closed. A new invite dialog is
     * built only when none is showing. The listener keeps the invite passed in, so refuse and
     * accept send that invite's slot and address with the presenter's current version.
     */
    private void showInviteDialog(final InviteMicMessage invideMsg) {
        this.pendingLink = false;
        if (invideMsg != null) {
            if (this.applyPreviewDialog != null && this.applyPreviewDialog.isShowing()) {
                this.applyPreviewDialog.dismiss();
            }

            if (this.inviteDialog == null || !this.inviteDialog.isShowing()) {
                this.inviteDialog = new MultiLinkInviteDialog(this.context, this.liveModel);
                this.inviteDialog.setOnInviteEventListener(new MultiLinkInviteDialog.InviteListener() {
                    @Override
                    public void onRefuse() {
                        if (MultiLinkUserManager.this.liveModel != null && invideMsg != null && !TextUtils.isEmpty(MultiLinkUserManager.this.liveModel.id) && UserManager.getInstance().isLoggedIn()) {
                            MultiLinkUserManager.this.hasApplied = false;
                            int uid = UserManager.getInstance().getUid();
                            MultiLinkMessageSender.sendRefuseLink(MultiLinkUserManager.this.liveModel.id, invideMsg.slt, uid, invideMsg.adr, MultiLinkUserManager.this.linkController.getVersion());
                        }

                    }

                    @Override
                    public void onAccept() {
                        if (MultiLinkUserManager.this.liveModel != null && invideMsg != null && !TextUtils.isEmpty(MultiLinkUserManager.this.liveModel.id) && UserManager.getInstance().isLoggedIn()) {
                            // pendingLink blocks entry clicks until the confirm, a matching
                            // refusal or removal clears it.
                            MultiLinkUserManager.this.pendingLink = true;
                            MultiLinkUserManager.this.hasApplied = false;
                            int uid = UserManager.getInstance().getUid();
                            MultiLinkMessageSender.sendConfirmLink(MultiLinkUserManager.this.liveModel.id, invideMsg.slt, uid, invideMsg.adr, MultiLinkUserManager.this.linkController.getVersion());
                        }

                    }
                });
                this.inviteDialog.show();
            }

        }
    }

    @Override
    public void onStartMicChange(final StartMicChangeMessage message) {
        // Messages without a message or user are dropped before posting.
        if (message != null && message.u != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Stale versions are ignored. Otherwise the new version is stored before the
                    // link is added.
                    if (!MultiLinkUserManager.this.linkController.checkVersion(message.version)) {
                        MultiLinkUserManager.this.linkController.setVersion(message.version);
                        int[] blk = message.blk;
                        // The link is added only when roomState.containsSlot(blk, own uid) is
                        // false. It is shown, gets its follow relation and is unmuted. An open
                        // gift panel is redrawn so that it lists the new link.
                        if (!MultiLinkUserManager.this.linkController.getRoomState().containsSlot(blk, UserManager.getInstance().getUid())) {
                            LiveLinkModel linkUser = new LiveLinkModel();
                            linkUser.user = message.u;
                            linkUser.slot = message.slt;
                            linkUser.addr = message.adr;
                            linkUser.link_id = message.lk_id;
                            linkUser.location = message.location;
                            MultiLinkUserManager.this.linkController.getRoomState().addLink(linkUser);
                            MultiLinkUserManager.this.controlLayout.showLinkUser(linkUser);
                            List<LiveLinkModel> list = new ArrayList<>();
                            list.add(linkUser);
                            MultiLinkUserManager.this.linkController.loadFollowRelations(list);
                            MultiLinkUserManager.this.controlLayout.setSlotMuted(linkUser.slot, false);
                            MultiLinkContract.LinkPanelView panelView = MultiLinkUserManager.this.linkController.getSelectGiftView();
                            if (panelView != null && panelView.isPanelShowing()) {
                                panelView.showPanel(MultiLinkUserManager.this.linkController.getRoomState().getExtraParam(), MultiLinkUserManager.this.linkController.getRoomState().getLiveModel(), MultiLinkUserManager.this.linkController.getRoomState().getLinks());
                            }
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onStartMicChangeDone(final StartMicChangeMessage message) {
        // Works like onStartMicChange but with no version check, no blk filter and no gift panel
        // refresh: the link is added, shown, given its follow relation and unmuted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (message != null && message.u != null) {
                    LiveLinkModel linkUser = new LiveLinkModel();
                    linkUser.user = message.u;
                    linkUser.slot = message.slt;
                    linkUser.addr = message.adr;
                    linkUser.link_id = message.lk_id;
                    linkUser.location = message.location;
                    MultiLinkUserManager.this.linkController.getRoomState().addLink(linkUser);
                    MultiLinkUserManager.this.controlLayout.showLinkUser(linkUser);
                    List<LiveLinkModel> list = new ArrayList<>();
                    list.add(linkUser);
                    MultiLinkUserManager.this.linkController.loadFollowRelations(list);
                    MultiLinkUserManager.this.controlLayout.setSlotMuted(linkUser.slot, false);
                    Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onGuestLinkedEvent----add guest finish------"});
                }

            }
        });
    }

    @Override
    public void onEndMicChange(final EndMicChangeMessage message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null message is ignored. Otherwise the slot is removed through the same path
                // used for sync and heartbeat errors.
                if (message != null) {
                    int slot = message.slt;
                    MultiLinkUserManager.this.removeGuestAtSlot(slot);
                    Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onEndMicChangeEvent----end link finish------"});
                }

            }
        });
    }

    /**
     * When the slot holds the current user, the user leaves guest mode: end dialog, guest flag
     * off, pendingLink cleared, full screen restored and emoji hidden. For any user the presenter
     * then releases the slot, the layout hides it and an open gift panel is redrawn. Nothing
     * happens when the presenter or its state is missing.
     */
    private void removeGuestAtSlot(int slot) {
        if (this.linkController != null && this.linkController.getRoomState() != null) {
            LiveLinkModel user = this.linkController.getRoomState().getLinkBySlot(slot);
            if (user != null && user.user != null && user.user.id == UserManager.getInstance().getUid()) {
                this.showMakeFriendLinkEnd(user);
                this.linkController.setGuest(false);
                this.pendingLink = false;
                ((VideoController) this.context).setFullScreen(true);
                this.postEmojiHide();
            }

            this.linkController.releaseSlot(slot);
            this.controlLayout.hideSlot(slot);
            MultiLinkContract.LinkPanelView panelView = this.linkController.getSelectGiftView();
            if (panelView != null && panelView.isPanelShowing()) {
                panelView.showPanel(this.linkController.getRoomState().getExtraParam(), this.linkController.getRoomState().getLiveModel(), this.linkController.getRoomState().getLinks());
            }

        }
    }

    /**
     * Does nothing for a null user. The dialog loads end data using the current uid, the room id,
     * the creator's id and the "friendlive" tag, then shows.
     */
    private void showMakeFriendLinkEnd(LiveLinkModel user) {
        if (user != null) {
            if (this.makeFriendLinkEndDialog == null) {
                this.makeFriendLinkEndDialog = new MakeFriendUserLinkEndDialog(this.context);
            }

            this.makeFriendLinkEndDialog.loadLinkEndData(UserManager.getInstance().getUid(), this.liveModel.id, this.liveModel.creator.id, "friendlive");
            this.makeFriendLinkEndDialog.show();
        }
    }

    @Override
    public void onLinkApplyUserNumChange(LinkApplyUserNumChangeMessage message) {
        // Runs directly on the calling thread rather than through mainHandler. It reloads the
        // apply list and hides emoji, but only once showEnterView has created the entry view.
        if (this.enterView != null) {
            this.enterView.loadApplyList();
            this.postEmojiHide();
        }
    }

    @Override
    public void onMute(final MuteMessage muteMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Mute handling is passed entirely to the presenter, on the handler.
                MultiLinkUserManager.this.linkController.onMuteMessage(muteMessage);
            }
        });
    }

    @Override
    public void onMuteApplied(final MuteMessage muteMessage) {
        // Messages with op_uid 0 are dropped before posting. Inside, only a mute whose op_uid is
        // the current user is handled.
        if (muteMessage != null && muteMessage.op_uid != 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (muteMessage.op_uid == UserManager.getInstance().getUid()) {
                        List<LiveLinkModel> list = MultiLinkUserManager.this.linkController.getRoomState().getLinks();
                        Iterator<LiveLinkModel> iterator = list.iterator();

                        // Scans the links for the first entry whose user id equals op_uid. When
                        // none matches, the loop returns without any change.
                        LiveLinkModel linkModel;
                        do {
                            if (!iterator.hasNext()) {
                                return;
                            }

                            linkModel = iterator.next();
                        } while (linkModel == null || linkModel.user == null || linkModel.user.id != muteMessage.op_uid);

                        // The current user's slot gets the mute applied in the layout. The mute
                        // state is then sent for the room, and the slot state is updated to match.
                        MultiLinkUserManager.this.controlLayout.setVideoMute(linkModel.slot, muteMessage.mute);
                        MultiLinkMessageSender.sendMuteStateByOwner(MultiLinkUserManager.this.liveModel.id, muteMessage.mute);
                        MultiLinkUserManager.this.controlLayout.updateSlotState(linkModel.slot, muteMessage.mute);
                        Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onMutedEvent----mute done------"});
                    }

                }
            });
        }
    }


    @Override
    public void onLinkInviteConfirm(MultiLinkInviteConfirmEntity message) {
    }

    @Override
    public void onLinkRefuse(final MultiLinkRefuseEntity message) {
        // A stale version is ignored. A refusal affects local state only when its slot equals the
        // stored invite's slot and the invite dialog is still open. For example, with an invite
        // for slot 2, a refusal for slot 2 cancels the invite and clears both flags, while a
        // refusal for slot 4 only updates the version.
        if (message != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!MultiLinkUserManager.this.linkController.checkVersion(message.version)) {
                        MultiLinkUserManager.this.linkController.setVersion(message.version);
                        if (MultiLinkUserManager.this.inviteMicMessage != null && MultiLinkUserManager.this.inviteMicMessage.slt == message.slt && MultiLinkUserManager.this.inviteDialog != null && MultiLinkUserManager.this.inviteDialog.isShowing()) {
                            MultiLinkUserManager.this.hasApplied = false;
                            MultiLinkUserManager.this.pendingLink = false;
                            MultiLinkUserManager.this.inviteDialog.cancelInvite();
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onKeepAlive(KeepAliveEvent keepAliveEvent) {
        // Reacts only to an isError601 heartbeat while the user is a guest. It then finds the
        // user's own slot and removes it as an end-mic would.
        if (keepAliveEvent != null && keepAliveEvent.isError601() && this.linkController.isGuest()) {
            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"heart beat err= 601"});
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int slot = MultiLinkUserManager.this.findSelfSlot();
                    // findSelfSlot returns -2 when no entry is found, and the host uses -1.
                    // Requiring slot >= 0 skips both.
                    if (slot >= 0) {
                        MultiLinkUserManager.this.removeGuestAtSlot(slot);
                    }

                }
            });
        }
    }

    /**
     * Returns the slot of the first link whose user id is the current uid. It returns -2 when
     * there is no presenter, no state, no links or no match, a value distinct from the host's -1.
     */
    private int findSelfSlot() {
        int slot = -2;
        if (this.linkController != null && this.linkController.getRoomState() != null) {
            List<LiveLinkModel> list = this.linkController.getRoomState().getLinks();
            if (CollectionUtils.isEmpty(list)) {
                return slot;
            } else {
                for (int i = 0; i < list.size(); ++i) {
                    LiveLinkModel user = list.get(i);
                    if (user.getLinkUserId() == UserManager.getInstance().getUid()) {
                        slot = user.slot;
                        break;
                    }
                }

                return slot;
            }
        } else {
            return slot;
        }
    }

    @Override
    public void onAudiosScore(final MakeFriendAudiosScoreEvent message) {
        if (message != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // pull == 1 asks the presenter to load the scores for the room. Any other
                    // value applies the scores carried in the message.
                    if (MultiLinkUserManager.this.linkController != null) {
                        Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onScoreChangeEvent pull = " + message.pull});
                        if (message.pull == 1) {
                            MultiLinkUserManager.this.linkController.loadLoveScore(MultiLinkUserManager.this.liveModel.id, 1);
                        } else {
                            MultiLinkUserManager.this.linkController.updateLinkScores(message);
                        }
                    }

                }
            });
        }
    }

    public void onEventMainThread(NoticeEvent event) {
        // Only type 1 notices are handled. The notice text is stored as the room state's live
        // model name and forwarded to the layout.
        if (event != null && 1 == event.type && this.linkController != null && this.linkController.getRoomState().getLiveModel() != null) {
            this.linkController.getRoomState().getLiveModel().name = event.content;
            this.controlLayout.onNoticeEvent(event);
        }

    }

    @Override
    public void onLinkedGuestsUpdate(final MultiLinkedGuestsUpdateEvent messageForGuest) {
        if (messageForGuest != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Syncs the whole guest list. A stale version is logged and dropped. Otherwise
                    // the version is stored and the remote count (0 when the list is empty) is
                    // passed to roomState.removeLink.
                    if (MultiLinkUserManager.this.linkController.checkVersion(messageForGuest.version)) {
                        Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onLinkedGuestsUpdateEvent------version is old--- CurrentVersion= " + MultiLinkUserManager.this.linkController.getVersion() + " messageVersion =  " + messageForGuest.version});
                    } else {
                        MultiLinkUserManager.this.linkController.setVersion(messageForGuest.version);
                        List<MultiLinkedGuestsUpdateEvent.MultiLinkedGuest> remoteLinkedUsers = messageForGuest.link_users;
                        if (CollectionUtils.isEmpty(remoteLinkedUsers)) {
                            MultiLinkUserManager.this.linkController.getRoomState().removeLink(0);
                            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onLinkedGuestsUpdateEvent------linked user count = 0"});
                        } else {
                            MultiLinkUserManager.this.linkController.getRoomState().removeLink(remoteLinkedUsers.size());
                            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onLinkedGuestsUpdateEvent------linked user count = " + remoteLinkedUsers.size()});
                        }

                        int[] blk = messageForGuest.blk;
                        // When containsSlot(blk, own uid) is true, the count update above is the
                        // only change and no link reconciliation runs.
                        if (MultiLinkUserManager.this.linkController.getRoomState().containsSlot(blk, UserManager.getInstance().getUid())) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onLinkedGuestsUpdateEvent------  am in blk-----"});
                        } else {
                            // Copied because removeGuestAtSlot and addRemoteGuest change the room
                            // state's list while these loops run.
                            List<LiveLinkModel> localLinkedUsers = new ArrayList<>(MultiLinkUserManager.this.linkController.getRoomState().getLinks());
                            // Both lists have entries: each remote guest is matched by slot. An
                            // empty local slot is filled, and a different user in the slot is
                            // removed then replaced. Local guests missing from the remote list are
                            // removed after that, except the host entry (slot -1).
                            if (!CollectionUtils.isEmpty(remoteLinkedUsers) && !CollectionUtils.isEmpty(localLinkedUsers)) {
                                // Worked case: local has -1 host, slot 1 A and slot 2 B, and
                                // remote has slot 1 A and slot 3 C. Slot 1 matches, so nothing
                                // changes. Slot 3 is empty, so C is added. The second loop keeps
                                // the host and A and removes B. The result is the host, A and C.
                                for (int i = 0; i < remoteLinkedUsers.size(); ++i) {
                                    MultiLinkedGuestsUpdateEvent.MultiLinkedGuest remoteGuest = remoteLinkedUsers.get(i);
                                    LiveLinkModel localGuest = MultiLinkUserManager.this.linkController.getRoomState().getLinkBySlot(remoteGuest.slt);
                                    if (localGuest == null) {
                                        Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onLinkedGuestsUpdateEvent------ there is no  this guy  " + remoteGuest.toString()});
                                        MultiLinkUserManager.this.addRemoteGuest(remoteGuest);
                                    } else {
                                        if (localGuest.getLinkUserId() != remoteGuest.getLinkUserId()) {
                                            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onLinkedGuestsUpdateEvent------ its not the same guy " + remoteGuest.toString()});
                                            MultiLinkUserManager.this.removeGuestAtSlot(remoteGuest.slt);
                                            MultiLinkUserManager.this.addRemoteGuest(remoteGuest);
                                        }

                                        // An address mismatch is only logged. The local entry
                                        // keeps its old address.
                                        if (!TextUtils.isEmpty(localGuest.addr) && !localGuest.addr.equals(remoteGuest.pull_addr)) {
                                            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onLinkedGuestsUpdateEvent------ its not the same play address  " + remoteGuest.toString()});
                                        }
                                    }
                                }
                                for (int i = 0; i < localLinkedUsers.size(); ++i) {
                                    LiveLinkModel localGuest = localLinkedUsers.get(i);
                                    // The host entry counts as present so that the second loop
                                    // never removes it.
                                    boolean inRemote = localGuest.slot == -1;
                                    for (int j = 0; j < remoteLinkedUsers.size() && !inRemote; ++j) {
                                        inRemote = remoteLinkedUsers.get(j).slt == localGuest.slot;
                                    }
                                    if (!inRemote) {
                                        MultiLinkUserManager.this.removeGuestAtSlot(localGuest.slot);
                                    }
                                }
                            } else if (!CollectionUtils.isEmpty(remoteLinkedUsers) && CollectionUtils.isEmpty(localLinkedUsers)) {
                                Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onLinkedGuestsUpdateEvent------ remoteLinkedUsers > localLinkedUsers"});
                                for (int i = 0; i < remoteLinkedUsers.size(); ++i) {
                                    MultiLinkedGuestsUpdateEvent.MultiLinkedGuest remoteGuest = remoteLinkedUsers.get(i);
                                    MultiLinkUserManager.this.addRemoteGuest(remoteGuest);
                                    Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onLinkedGuestsUpdateEvent------ local has no this guy , add as guest  remoteGuest = " + remoteGuest.toString()});
                                }
                            } else if (CollectionUtils.isEmpty(remoteLinkedUsers) && !CollectionUtils.isEmpty(localLinkedUsers)) {
                                Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onLinkedGuestsUpdateEvent------ localLinkedUsers > remoteLinkedUsers"});

                                // Remote list is empty, so local guests are removed in list order.
                                // The slot -1 (host) entry is skipped and kept in place.
                                for (int i = 0; i < localLinkedUsers.size(); ++i) {
                                    LiveLinkModel localGuest = localLinkedUsers.get(i);
                                    if (localGuest.slot == -1) {
                                        continue;
                                    }

                                    MultiLinkUserManager.this.removeGuestAtSlot(localGuest.slot);
                                    Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onLinkedGuestsUpdateEvent------ remote has no this guy , local remove it  slt =  " + localGuest.slot});
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Skips a null guest or a guest without a user. The current user's own entry is never added
     * here; only onConfirmMic adds it. Other guests are added to state, shown, unmuted and given
     * their follow relation.
     */
    private void addRemoteGuest(MultiLinkedGuestsUpdateEvent.MultiLinkedGuest remoteGuest) {
        if (remoteGuest != null && remoteGuest.u != null) {
            if (remoteGuest.getLinkUserId() == UserManager.getInstance().getUid()) {
                Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkUserManager", new Object[]{"onLinkedGuestsUpdateEvent------addGuest mySelf not support"});
            } else {
                LiveLinkModel linkUser = new LiveLinkModel();
                linkUser.user = remoteGuest.u;
                linkUser.slot = remoteGuest.slt;
                linkUser.addr = remoteGuest.pull_addr;
                linkUser.link_id = remoteGuest.link_id;
                this.linkController.getRoomState().addLink(linkUser);
                this.controlLayout.showLinkUser(linkUser);
                this.controlLayout.setSlotMuted(linkUser.slot, false);
                List<LiveLinkModel> list = new ArrayList<>();
                list.add(linkUser);
                this.linkController.loadFollowRelations(list);
            }
        }

    }

    @Override
    public void onMultiCut(final MultiCutEvent event) {
        if (event != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!MultiLinkUserManager.this.linkController.checkVersion(event.version)) {
                        MultiLinkUserManager.this.linkController.setVersion(event.version);
                    }

                }
            });
        }
    }

    @Override
    public void onMultiCutDone(final MultiCutEvent event) {
        if (event != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!MultiLinkUserManager.this.linkController.checkVersion(event.version)) {
                        MultiLinkUserManager.this.linkController.setVersion(event.version);
                    }

                }
            });
        }
    }
}
