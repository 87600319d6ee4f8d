/*
 * Runs the audience side of link-mic in a live room: an AudienceLinkObserver registered with
 * RoomMessageHub calls back here, and most handlers post their work to mainHandler and drop
 * messages whose version LinkPresenter reports as newer. Work is split three ways: linkSlots
 * handles slot playback, linkStateManager handles dialogs, apply/invite state and the viewer's own
 * slot index, and linkController handles gift-extra parameters. The viewer's own (sender) slot is
 * the one whose index equals linkStateManager.getLinkCount(); every other slot is played as a
 * receiver. initLink must run before any message arrives, and unbind undoes it and resets the
 * shared LinkStateManager singleton. Sending needs RECORD_AUDIO; when that permission is missing,
 * the confirm message is parked in linkSlots so tryStartSend or restartSend can replay it.
 */
package com.quavatro.cyvozo.business.room.link;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatModel;
import com.quavatro.cyvozo.business.room.link.callback.LinkActionCallback;
import com.quavatro.cyvozo.business.room.link.callback.LinkSlotCallback;
import com.quavatro.cyvozo.business.room.link.entity.LinkEnterNumEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.msg.CommonLinkUsersMessage;
import com.quavatro.cyvozo.business.room.link.msg.ConfirmMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.EndMicChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.HostWaitLinkMicStatusResetMessage;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.link.msg.Pladr;
import com.quavatro.cyvozo.business.room.link.msg.StartMicChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.StartMicMessage;
import com.quavatro.cyvozo.business.room.link.observer.AudienceLinkEventListener;
import com.quavatro.cyvozo.business.room.link.observer.AudienceLinkObserver;
import com.quavatro.cyvozo.business.room.link.presenter.LinkConfirmMicPresenter;
import com.quavatro.cyvozo.business.room.link.presenter.LinkGiftSelectPresenter;
import com.quavatro.cyvozo.business.room.link.presenter.LinkInviteState;
import com.quavatro.cyvozo.business.room.link.presenter.LinkPresenter;
import com.quavatro.cyvozo.business.room.link.presenter.UserLinkApplyPresenter;
import com.quavatro.cyvozo.business.room.link.ui.LinkMainControlView;
import com.quavatro.cyvozo.business.room.link.ui.LinkPlayView;
import com.quavatro.cyvozo.business.room.link.ui.SendGiftSelectView;
import com.quavatro.cyvozo.business.room.message.RoomMessageHub;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkViewCallback;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.LinkStreamAddrEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 观众的连麦管理
 */
public class RoomLinkMicManager extends LinkBasePresenter implements LinkSlotCallback, AudienceLinkEventListener {
    /**
     * Created in initLink, so it is null before that; most callers check for null, but onLinkAdded
     * uses it directly.
     */
    private LinkGiftSelectPresenter linkController;

    /**
     * Set from the confirm message's lk_id as soon as onConfirmMic is called, read by the legacy
     * end dialog in notifyCloseSlot, and cleared in unbind.
     */
    private String linkId;
    /**
     * Told about onApply when sending starts, onInvite when a receiver slot starts, onLeave when
     * the own slot ends, and onClose on every slot close.
     */
    private LinkActionCallback linkCallback;
    private LinkDialogManager linkStateManager = new LinkDialogManager();
    /**
     * Built together with this object and never reassigned in this class; it holds slot users, the
     * parked confirm message and the speak-game entity.
     */
    private LinkContract.LinkMainPresenter linkSlots = new LinkConfirmMicPresenter();
    private AudienceLinkObserver linkEventListener;
    /**
     * Wall-clock milliseconds taken when a confirm message is handled; startSender uses it to
     * charge the elapsed seconds to the speak game. Zero means no start time is known.
     */
    private long micStartTime;

    /**
     * Applies the stored extra param again with the flag true; does nothing before initLink.
     */
    public void resumeLinkSend() {
        if (linkController != null) {
            linkController.applyGiftExtra(linkController.getLinkState().getExtraParam(), true);
        }
    }

    /**
     * Asks the link state to sync its extra param; pauseLinkSend and resumeLinkSend are meant to
     * be used as a pair.
     */
    public void pauseLinkSend() {
        if (linkController != null) {
            linkController.getLinkState().syncExtraParam();
        }
    }

    /**
     * Returns null until initLink has created linkController.
     */
    public ReqExtraParam getExtraParam() {
        return linkController != null ? linkController.getLinkState().getLinkParam() : null;
    }

    /**
     * super.bind runs first and receives linkSlots as the main presenter. After that this method
     * sets up the dialog state, the gift presenter, the observer registration and the enter panel,
     * in that order.
     */
    public void initLink(LiveModel model, Activity activity, LinkMainControlView linkControlView, LinkActionCallback callback, MultiLinkViewCallback sendGiftCallback) {
        super.bind(model, activity, linkControlView, linkSlots);
        if (LiveModelChecks.isLinked(model)) {
            linkStateManager.setApplyPresenter(new UserLinkApplyPresenter());
            // The stream address is stored only for linked models; startSender later refuses to
            // send while getStreamAddr() is empty.
            linkStateManager.updateStreamAddr(model.stream_addr);
            linkStateManager.setInvitePresenter(new LinkInviteState());
        }
        this.linkCallback = callback;
        linkController = new LinkGiftSelectPresenter();
        // The gift-select view is attached only when a callback is supplied; without one,
        // getSelectGiftView may return null, and startLinkReceiver checks for that.
        if (sendGiftCallback != null) {
            linkController.setSendGiftCallback(sendGiftCallback).bindSelectGiftView(new SendGiftSelectView(activity));
        }
        linkController.initLinkList(model, null);
        linkEventListener = new AudienceLinkObserver();
        linkEventListener.setListener(this);
        // From here on, link messages from the hub reach this class through the listener set on
        // the line above.
        RoomMessageHub.getInstance().registerObserver(linkEventListener);
        // The enter panel is wired only when both presenter and view exist, and it starts with
        // link type 0.
        if (this.enterPresenter != null && this.enterView != null) {
            this.enterPresenter.setLinkPresenter(this.linkSlots);
            this.enterPresenter.setLinkType(0);
            this.enterView.setManagerCallback(this);
            this.enterView.release();
            this.enterPresenter.loadLinkEnter();
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        if (linkStateManager != null) {
            linkStateManager.dismissAll();
        }
        if (linkEventListener != null) {
            RoomMessageHub.getInstance().unregisterObserver(linkEventListener);
            linkEventListener.setListener(null);
        }
        linkCallback = null;
        if (linkController != null) {
            linkController.release();
        }
        linkId = null;
        LinkStateManager.getInstance().reset();
        micStartTime = 0;
    }

    /**
     * Closes slot 0 and slot 1 with change=true; no slot index above 1 is touched.
     */
    public void endAllLinks(int source) {
        notifyCloseSlot(0, true, source);
        notifyCloseSlot(1, true, source);
    }

    public boolean isLinking() {
        return linkSlots != null && linkSlots.isLinking();
    }

    /**
     * Skipped while the activity is null or finishing, so the apply dialog is never shown on an
     * activity that is going away.
     */
    public void handleLinkStatus(int status) {
        if (activity != null && !activity.isFinishing()) {
            linkStateManager.showApplyDialog(activity, status, this);
        }
    }

    @Override
    public void onLinkApply(final LinkApplyMessage message) {
        if (message == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (linkStateManager != null) {
                    linkStateManager.onApplyUpdate(message);
                    linkStateManager.onLinkApplyMessage(message);
                }
            }
        });
    }

    /**
     * Applies a stream-address bundle. A non-empty m is broadcast on EventBus, and non-empty s0/s1
     * are written into the slot users and answered with state 2 when poll is true, otherwise 1.
     * Example: poll=true from startSender with only s1 set gives sendSlotAnswer(1, 2, s1).
     */
    private void updateStreamAddrs(Pladr pladr, boolean poll) {
        if (pladr == null) {
            return;
        }
        if (!TextUtils.isEmpty(pladr.m)) {
            EventBus.getDefault().post(new LinkStreamAddrEvent(pladr.m, poll));
        }
        int slotState = poll ? 2 : 1;
        if (!TextUtils.isEmpty(pladr.s0) && linkSlots != null) {
            LiveLinkModel link = linkSlots.getLinkUser(0);
            if (link != null) {
                link.addr = pladr.s0;
            }
            linkSlots.sendSlotAnswer(0, slotState, pladr.s0);
        }

        if (!TextUtils.isEmpty(pladr.s1) && linkSlots != null) {
            LiveLinkModel link = linkSlots.getLinkUser(1);
            if (link != null) {
                link.addr = pladr.s1;
            }
            linkSlots.sendSlotAnswer(1, slotState, pladr.s1);
        }
    }

    @Override
    public void onConfirmMic(final ConfirmMicMessage confirmMicMessage, LinkSpeakGameEntity gameEntity) {
        if (confirmMicMessage == null) {
            return;
        }
        linkId = confirmMicMessage.lk_id;
        final LinkSpeakGameEntity speakGameEntity = gameEntity;
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onConfirmMicEvent  ready to start send");
                // Taken before the permission check, so time spent in a permission prompt is later
                // charged to the speak game.
                micStartTime = System.currentTimeMillis();
                checkPermissionAndSend(confirmMicMessage, speakGameEntity);
            }
        });
    }

    /**
     * Replays a parked confirm message. With RECORD_AUDIO it starts sending; without it, and when
     * linkStateManager can accept applies, it sends an end-link for the viewer's own slot index
     * instead.
     */
    public void tryStartSend() {
        if (linkSlots.getConfirmMic() != null && activity != null) {
            if (InkePermission.hasPermissions(PermissionHelper.RECORD_AUDIO)) {
                startSender(linkSlots.getConfirmMic(), linkSlots.getSpeakGame());
            } else if (linkStateManager != null && linkStateManager.canAcceptApply()) {
                LinkSocketSender.sendEndLink(linkStateManager.getLinkCount());
            }
        }
    }

    /**
     * Without the audio permission, the confirm message and game are parked in linkSlots before
     * the request (request code 200), so a later tryStartSend or restartSend can pick them up.
     */
    private void checkPermissionAndSend(final ConfirmMicMessage confirmMicMessage, final LinkSpeakGameEntity gameEntity) {
        if (InkePermission.hasPermissions(PermissionHelper.RECORD_AUDIO)) {
            startSender(confirmMicMessage, gameEntity);
        } else {
            linkSlots.onConfirmMic(confirmMicMessage);
            linkSlots.updateSpeakGame(gameEntity);
            String[] permission = PermissionHelper.getDeniedPermissions(activity, PermissionHelper.RECORD_AUDIO);
            if (permission != null && permission.length > 0) {
                InkePermission.requestPermissions(activity,
                                  ResourceUtils.getString(R.string.apply_for_permission),
                                  200,
                                  permission);
            }
        }
    }

    /**
     * Unlike tryStartSend, this does not check the permission itself; it only needs a parked
     * confirm message.
     */
    public void restartSend() {
        if (this.linkSlots != null && this.linkSlots.getConfirmMic() != null) {
            startSender(linkSlots.getConfirmMic(), linkSlots.getSpeakGame());
        }
    }

    /**
     * Returns early when canSendInvite is true, when canAcceptApply is false, when the own slot is
     * already occupied, when linkSlots is already linking, or when the stored stream address is
     * empty.
     */
    private void startSender(ConfirmMicMessage confirmMicMessage, LinkSpeakGameEntity speakGameEntity) {
        if (linkStateManager == null || linkStateManager.canSendInvite() || !linkStateManager.canAcceptApply()) {
            return;
        }

        if (isSlotOccupied(linkStateManager.getLinkCount())) {
            return;
        }

        // While this viewer is on the mic, the entry to apply is hidden.
        if (enterPresenter != null && enterView != null) {
            enterView.refreshView();
        }

        if (linkSlots != null && !linkSlots.isLinking()) {
            String srvUrl = linkStateManager.getStreamAddr();
            if (!TextUtils.isEmpty(srvUrl)) {
                // Slot addresses are applied in poll mode (state 2) before handleConfirmMic starts
                // the sender slot.
                updateStreamAddrs(confirmMicMessage.pladr, true);
                linkSlots.bindManagerCallback(this);
                if (linkSlots != null) {
                    linkSlots.handleConfirmMic(srvUrl, confirmMicMessage, linkStateManager.getLinkCount(), true);
                }
                if (this.linkCallback != null) {
                    this.linkCallback.onApply();
                }
                if (speakGameEntity != null) {
                    // Elapsed time is counted in whole seconds. Example: a confirm at t=0 with
                    // sending starting at 7.4 s gives gameTime 7, added to consume_time only if 7
                    // <= timeout. The game is posted either way.
                    if (micStartTime != 0) {
                        long gameTime = (System.currentTimeMillis() - micStartTime) / 1000;
                        if (gameTime <= speakGameEntity.timeout) {
                            speakGameEntity.consume_time += gameTime;
                        }
                    }
                    postSpeakGameStart(speakGameEntity);
                }
                Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "startSender  start send finish");
                ToastUtils.show(ResourceUtils.getString(R.string.link_mic_tip));
            }
        }
    }

    @Override
    public void onInviteMic(final InviteMicMessage inviteMicMessage) {
        if (inviteMicMessage == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Messages whose version LinkPresenter reports as newer are logged and
                // dropped. The same rule guards every posted handler below.
                if (LinkPresenter.isNewerThan(inviteMicMessage.version)) {
                    Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "CheckVersion fail remoteVersion = " + inviteMicMessage.version);
                } else if (linkStateManager != null) {
                    linkStateManager.showInviteDialog(inviteMicMessage, activity, liveModel);
                    Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onInviteMicEvent  show invite dialog");
                }
            }
        });
    }

    @Override
    public void onStartMicChange(final StartMicChangeMessage startMicChangeMessage) {
        if (startMicChangeMessage == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LinkPresenter.isNewerThan(startMicChangeMessage.version)) {
                    Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "CheckVersion fail remoteVersion = " + startMicChangeMessage.version);
                } else {
                    if (!isInBlacklist(startMicChangeMessage.blk)) {
                        startLinkReceiver(startMicChangeMessage);
                    }
                    postSpeakGameStart(startMicChangeMessage.game_start);
                }
            }
        });
    }

    /**
     * linkController hears about every message, including ones that fail isValidStartMic below.
     * For a non-sender slot, a receiver starts only when both this manager and linkSlots see the
     * slot as free; otherwise it returns without calling onInvite. For the sender slot, no
     * receiver starts, but onInvite still fires. Example: getLinkCount()==1 and slt==1.
     */
    private void startLinkReceiver(StartMicMessage startMicMessage) {
        if (startMicMessage == null) {
            return;
        }

        Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "startLinkReceiver  startMicMessage = " + startMicMessage.toString());
        if (linkController != null) {
            linkController.onStartMic(startMicMessage);
            LinkPlayView playView = linkController.getSelectGiftView();
            if (playView != null && playView.isLinkPlaying()) {
                playView.showLinkData(this.linkController.getLinkState().getLinkParam(), this.linkController.getLinkState().getLiveModel(), this.linkController.getLinkState().getLinkUsers());
            }
        }
        int slot = startMicMessage.slt;

        if (!isValidStartMic(startMicMessage)) {
            return;
        }
        if (!isSenderSlot(slot)) {
            if (linkSlots != null && !isSlotOccupied(slot) && !linkSlots.isSlotOccupied(slot)) {
                linkSlots.bindManagerCallback(this);
                linkSlots.onStartMic(slot, startMicMessage);
            } else {
                return;
            }
        }

        if (this.linkCallback != null) {
            this.linkCallback.onInvite();
        }
    }

    /**
     * Sends an end-link for the slot when this manager does not see it as occupied and linkSlots
     * is not linking; it never starts playback itself.
     */
    public void startReceiverSlot(LiveLinkModel link) {
        if (link == null) {
            return;
        }
        int slot = link.slot;
        if (!isSlotOccupied(slot) && (linkSlots == null || !linkSlots.isLinking())) {
            LinkSocketSender.sendEndLink(slot);
        }
    }

    @Override
    public void onSlotUpdated(LiveLinkModel link, LiveModel liveModel) {
        if (link == null || liveModel == null) {
            return;
        }
        StartMicMessage startMicMessage = new StartMicMessage();
        startMicMessage.u = link.user;
        startMicMessage.slt = link.slot;
        startMicMessage.adr = link.addr;
        startMicMessage.lk_id = link.link_id;
        startLinkReceiver(startMicMessage);
    }

    @Override
    public void onSlotRemoved(int status) {
        handleLinkStatus(status);
    }

    @Override
    public void onReset() {
        linkStateManager.showLinkList(activity, liveModel, this, linkSlots);
    }

    /**
     * A start message is usable only with a non-empty address, a non-null user and a slot of at
     * least 0.
     */
    private boolean isValidStartMic(StartMicMessage startMicMessage) {
        return !(startMicMessage == null || TextUtils.isEmpty(startMicMessage.adr) || startMicMessage.u == null || startMicMessage.slt < 0);
    }

    /**
     * Linear scan for the current uid; a null or empty array means not blacklisted.
     */
    private boolean isInBlacklist(int[] blk) {
        int myUid = UserManager.getInstance().getUid();
        if (blk != null && blk.length > 0) {
            int dataLen = blk.length;
            for (int i = 0; i < dataLen; i++) {
                int uid = blk[i];
                if (uid == myUid) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onHostWaitStatusReset(final HostWaitLinkMicStatusResetMessage message) {
        if (message == null) {
            return;
        }
        final int slt = message.slt;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LinkPresenter.isNewerThan(message.version)) {
                    Logger.infoRecord(true, "RoomLinkLog", "CheckVersion fail remoteVersion = " + message.version);
                } else {
                    notifyCloseSlot(slt, false, LinkConstants.SOURCE_OTHER);
                }
            }
        });
    }

    @Override
    protected void notifyCloseSlot(int slot, boolean change, int source) {
        if (linkController != null) {
            linkController.onSlotChanged(slot);
        }
        if (isSenderSlot(slot)) {
            if (linkSlots != null) {
                linkSlots.pause();
            }
            if (liveModel != null && LinkStateManager.getInstance().isMineLinking() && activity != null && linkStateManager != null) {
                if (LinkStateManager.getInstance().getLinkType() == LinkConstants.ACTION_LEGACY) {
                    linkStateManager.showEndGainDialog(liveModel.id, linkId, activity);
                } else if (LinkStateManager.getInstance().getLinkType() == LinkConstants.ACTION_CURRENT) {
                    linkStateManager.showSpeakEndDialog(liveModel, activity);
                }
            }

            LinkStateManager.getInstance().setMineLinking(false);
            LinkStateManager.getInstance().setApplied(false);
            if (enterPresenter != null) {
                enterPresenter.showEnterView();
            }
            if (linkStateManager != null) {
                linkStateManager.resetInvite();
            }
            if (linkStateManager != null) {
                linkStateManager.refreshApplyList();
            }
            if (linkCallback != null) {
                linkCallback.onLeave();
            }
        }
        super.notifyCloseSlot(slot, change, source);
        if (linkCallback != null) {
            linkCallback.onClose();
        }
        LinkStateManager.getInstance().setLinkType(LinkConstants.ACTION_LEGACY);
    }

    @Override
    public void onEndMicChange(final EndMicChangeMessage endMicChangeMessage) {
        if (endMicChangeMessage == null) {
            return;
        }

        final int slot = endMicChangeMessage.slt;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LinkPresenter.isNewerThan(endMicChangeMessage.version)) {
                    Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onEndMicChangeEvent_CheckVersion fail remoteVersion = " + endMicChangeMessage.version);
                } else {
                    if (isSenderSlot(slot)) {
                        Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onEndMicChangeEvent_isSenderSlot() = true;  Do updateStreamAddrs for slot = " + slot);
                        updateStreamAddrs(endMicChangeMessage.pladr, false);
                    }
                    notifyCloseSlot(slot, false, LinkConstants.SOURCE_OTHER);
                }
            }
        });
    }

    @Override
    public void onStartMic(final StartMicMessage startMicMessage) {
        if (startMicMessage == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LinkPresenter.isNewerThan(startMicMessage.version)) {
                    Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onStartMicEvent_CheckVersion fail remoteVersion = " + startMicMessage.version);
                } else {
                    startLinkReceiver(startMicMessage);
                    postSpeakGameStart(startMicMessage.game_start);
                }

            }
        });
    }

    @Override
    public void onLinkEnterNumChanged(final LinkEnterNumEntity linkEnterNumEntity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (enterPresenter != null) {
                    enterPresenter.updateLinkNum(linkEnterNumEntity);
                }
            }
        });
    }

    /**
     * Example: getLinkCount()==0 makes slot 0 the sender slot; when linkStateManager is null, no
     * slot is the sender.
     */
    private boolean isSenderSlot(int slot) {
        return (linkStateManager != null && slot == linkStateManager.getLinkCount());
    }

    @Override
    public void onLinkAdded(LiveLinkModel user) {
        if (user == null || user.user == null) {
            return;
        }
        ReqExtraParam extraParam = linkController.buildLinkParam(user);
        linkController.applyGiftExtra(extraParam, false);
    }

    @Override
    public void onSlotCleared(int slot) {
        if (this.linkStateManager != null) {
            this.linkStateManager.refreshApplyList();
        }
        if (linkCallback != null) {
            linkCallback.onLeave();
        }
    }

    /**
     * liveStatModel must be non-null. Status for any room other than the current live model is
     * ignored.
     */
    public void syncLiveLinkStatus(LiveStatModel liveStatModel, LiveModel liveModel) {
        if (liveModel == null) {
            return;
        }

        LiveModel currentLiveModel = getCurrentLiveModel();
        if (currentLiveModel == null || TextUtils.isEmpty(currentLiveModel.id) || !currentLiveModel.id.equals(liveModel.id)) {
            return;
        }

        // The type is only raised to ACTION_CURRENT here; notifyCloseSlot sets it back to
        // ACTION_LEGACY.
        if (liveStatModel.link_type == LinkConstants.ACTION_CURRENT) {
            LinkStateManager.getInstance().setLinkType(LinkConstants.ACTION_CURRENT);
        }

        List<LiveLinkModel> linkedUsers = liveStatModel.mker;
        if (!CollectionUtils.isEmpty(linkedUsers)) {
            Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "startLinkReceiverLiveStatus  linkMode size = " + linkedUsers.size());
        } else {
            Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "startLinkReceiverLiveStatus  linkMode size = 0");
        }
        // Nothing is rebuilt for multi-live rooms, for an empty list, or while this viewer is
        // already linking.
        if (liveModel.isMultiLive() || CollectionUtils.isEmpty(linkedUsers) || isLinking()) {
            return;
        }
        for (int index = 0, size = linkedUsers.size(); index < size; index++) {
            LiveLinkModel link = linkedUsers.get(index);
            // The viewer's own entry only triggers startReceiverSlot (a possible end-link); every
            // other entry is started as a receiver through onSlotUpdated.
            if (link.user != null && link.user.id == UserManager.getInstance().getUid()) {
                if (LiveModelChecks.isLinkOrMulti(liveModel)) {
                    startReceiverSlot(link);
                    Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "startLinkReceiverLiveStatus  handleSender");
                }
            } else {
                onSlotUpdated(link, liveModel);
                Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "startLinkReceiverLiveStatus  startLinkReceiverWithLinkModel");
                if (liveStatModel.link_type == LinkConstants.ACTION_CURRENT && liveStatModel.link_game_info != null) {
                    // The game is posted again only when guess_stat is 0, more than 3 seconds
                    // remain and the mic is not enabled. Example: timeout 30 with consume_time 26
                    // leaves 4 and posts; 27 leaves 3 and does not. The check runs once for each
                    // other user in the list.
                    if (liveStatModel.guess_stat == 0 && liveStatModel.link_game_info.timeout - liveStatModel.link_game_info.consume_time > 3L && this.linkSlots != null && !linkSlots.isMicEnabled()) {
                        postSpeakGameStart(liveStatModel.link_game_info);
                    }
                }
            }
        }
    }

    /**
     * Runs when the keyboard is shown, only in rooms that are not link-or-multi and only while the
     * mic count is above 0.
     */
    private void showLinkUi() {
        if (!LiveModelChecks.isLinkOrMulti(liveModel) && LinkStateManager.getInstance().getLinkMicCount() > 0 && linkSlots != null) {
            linkSlots.onResume();
        }
    }

    /**
     * The keyboard-hidden counterpart, with the same conditions, calling onHostChanged.
     */
    private void hideLinkUi() {
        if (!LiveModelChecks.isLinkOrMulti(liveModel) && LinkStateManager.getInstance().getLinkMicCount() > 0 && linkSlots != null) {
            linkSlots.onHostChanged();
        }
    }

    public void onKeyboardToggle(boolean keyboardShow) {
        if (keyboardShow) {
            showLinkUi();
        } else {
            hideLinkUi();
        }
    }

    @Override
    public void attachEnterView() {
        super.attachEnterView();
        if (enterPresenter != null) {
            enterPresenter.loadLinkEnter();
        }
    }

    @Override
    public void onLinkError(int error) {
        if (error == LinkConstants.ERROR_CODE_BUSY && isLinking()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int linkCount = linkStateManager.getLinkCount();
                    if (linkCount != -1) {
                        notifyCloseSlot(linkCount, true, LinkConstants.STATE_ENDED);
                    }
                }
            });
        }
    }

    /**
     * Maps a remote user's pull_addr onto the message address so startLinkReceiver can validate
     * it.
     */
    private void startMicForUser(CommonLinkUsersMessage.LinkedUser linkRemoteUser) {
        if (linkRemoteUser != null) {
            StartMicMessage startMicMessage = new StartMicMessage();
            startMicMessage.u = linkRemoteUser.u;
            startMicMessage.slt = linkRemoteUser.slt;
            startMicMessage.adr = linkRemoteUser.pull_addr;
            startMicMessage.lk_id = linkRemoteUser.link_id;
            startLinkReceiver(startMicMessage);
        }

    }

    /**
     * Changes the address of receiver slot 0 or 1 only; other indexes fall through the switch. The
     * answer state is 2 while linking, otherwise 1.
     */
    private void updateSlotAddress(int slot, String addr) {
        if (slot < 0 || TextUtils.isEmpty(addr) || isSenderSlot(slot)) {
            return;
        }

        int stat = 1;
        if (isLinking()) {
            stat = 2;
        }

        switch (slot) {
            case 0:
                if (linkSlots != null) {
                    LiveLinkModel link = linkSlots.getLinkUser(0);
                    if (link != null) {
                        link.addr = addr;
                    }
                    linkSlots.sendSlotAnswer(0, stat, addr);
                }
                break;
            case 1:
                if (linkSlots != null) {
                    LiveLinkModel link = linkSlots.getLinkUser(1);
                    if (link != null) {
                        link.addr = addr;
                    }
                    linkSlots.sendSlotAnswer(1, stat, addr);
                }
                break;
        }
    }

    @Override
    public void onCommonLinkUsers(final CommonLinkUsersMessage message) {
        if (message == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LinkPresenter.isNewerThan(message.version)) {
                    Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onUpdateLinkState_CheckVersion fail remoteVersion = " + message.version);
                    return;
                }

                if (message.blk != null) {
                    if (isInBlacklist(message.blk)) {
                        Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onUpdateLinkState I was in blk");
                        return;
                    }
                }
                List<LiveLinkModel> localUsers = linkSlots.getLinkUsers();
                List<CommonLinkUsersMessage.LinkedUser> linkRemoteUser = message.link_users;

                if (CollectionUtils.isEmpty(localUsers) && CollectionUtils.isEmpty(linkRemoteUser)) {
                    return;
                }
                if (CollectionUtils.isEmpty(localUsers) && !CollectionUtils.isEmpty(linkRemoteUser)) {
                    for (CommonLinkUsersMessage.LinkedUser linkedUser : linkRemoteUser) {
                        startMicForUser(linkedUser);
                        Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onUpdateLinkState_4_startMicForLinkUser");
                    }
                } else if (!CollectionUtils.isEmpty(localUsers) && CollectionUtils.isEmpty(linkRemoteUser)) {
                    for (int i = localUsers.size() - 1; i >= 0; i--) {
                        LiveLinkModel liveLinkModel = localUsers.get(i);
                        if (isSenderSlot(liveLinkModel.slot)) {
                            Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onUpdateLinkState_3_sendSlot dot not end");
                        } else {
                            notifyCloseSlot(liveLinkModel.slot, true, LinkConstants.SOURCE_OTHER);
                            Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onUpdateLinkState_3_endLink ");
                        }
                    }
                } else {

                    //localUsers和linkRemoteUser都有数据 有相同的slot
                    for (int i = 0; i < linkRemoteUser.size(); i++) {
                        CommonLinkUsersMessage.LinkedUser linkRemoteUser03 = linkRemoteUser.get(i);
                        LiveLinkModel linkModel = linkSlots.getLinkUser(linkRemoteUser03.slt);
                        if (linkModel == null) {
                            Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onUpdateLinkState same slot local has no data slt = " + linkRemoteUser03.slt);
                        } else {
                            // Both the local user and the remote u must be non-null for this
                            // comparison.
                            if (linkModel.user.id == linkRemoteUser03.u.id) {
                                // 有相同的slot 都有数据 用户id相同 检查地址是否需要更新
                                if (!TextUtils.isEmpty(linkModel.addr)
                                        && !TextUtils.isEmpty(linkRemoteUser03.pull_addr)
                                        && !linkModel.addr.equals(linkRemoteUser03.pull_addr)) {
                                    updateSlotAddress(linkModel.slot, linkRemoteUser03.pull_addr);
                                    Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onUpdateLinkState_2_updateLinkStress  slot = " + linkModel.slot);
                                    Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "localStreamAdd = " + linkModel.addr);
                                    Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "remoteStreamAdd = " + linkRemoteUser03.pull_addr);
                                }
                            } else {
                                notifyCloseSlot(linkModel.slot, true, LinkConstants.SOURCE_OTHER);
                                Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onUpdateLinkState_2_endLink");
                                startMicForUser(linkRemoteUser03);
                                Logger.infoRecord(true, "BaseLinkObserver_RoomUserLinkMicManager", "onUpdateLinkState_2_startMicForLinkUser_localUid = " + linkModel.user.id + " but remoteUid = " + linkRemoteUser03.u.id);
                            }
                        }

                    }
                }
            }
        });
    }
}
