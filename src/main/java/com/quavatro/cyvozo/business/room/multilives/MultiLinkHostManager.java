/*
 * Runs the host side of a multi-guest link room. The constructor builds a HostMultiLivePresenter
 * for the LiveModel and registers a MultiLinkMessageObserver with RoomMessageHub, and that
 * observer calls back into this class through MultiLinkEventListener. Most callbacks defer their
 * work through the inherited mainHandler, then update the presenter's room state and the LinkView
 * together, so slot records and visible slots change in step. Versioned events are applied only
 * when the presenter's checkVersion returns false, and their version is stored first. The entry
 * view exists only after addEnterView runs, and the apply list dialog is created on the first
 * entry click.
 */
package com.quavatro.cyvozo.business.room.multilives;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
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
import com.quavatro.cyvozo.business.room.multilives.entity.KeepAliveEvent;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiCutEvent;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkInviteConfirmEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkRefuseEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkedGuestsUpdateEvent;
import com.quavatro.cyvozo.business.room.multilives.presenter.HostMultiLivePresenter;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkApplyListDialog;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkEnterView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;

import java.util.ArrayList;
import java.util.List;

public class MultiLinkHostManager extends MultiLinkHandlerHolder implements MultiLinkEventListener {
    /**
     * Presenter holding the room state (link list, slot release, version) that every handler reads
     * and writes.
     */
    public HostMultiLivePresenter hostManager;
    private MultiLinkMessageObserver messageReceiver;
    private MultiLinkContract.LinkView hostView;
    private LiveModel liveModel;
    /**
     * Null until addEnterView runs, so onLinkApplyUserNumChange checks it before refreshing.
     */
    private MultiLinkEnterView enterView;
    /**
     * Created on the first entry click and reused after that. onLinkInviteConfirm reads its
     * selected users to carry portraits over to confirmed invitees.
     */
    private MultiLinkApplyListDialog applyListDialog;

    public MultiLinkHostManager(LiveModel liveModel, MultiLinkContract.LinkView linkView) {
        this.liveModel = liveModel;
        this.hostView = linkView;
        hostManager = new HostMultiLivePresenter(liveModel, this.hostView);
        // Gives the model to the presenter at once, so it holds it before any message can arrive.
        hostManager.updateLiveModel(liveModel, null, -1);
        messageReceiver = new MultiLinkMessageObserver(this);
        // Registration comes after hostManager is built, because the handlers that messages reach
        // dereference hostManager without a null check in several places.
        RoomMessageHub.getInstance().registerObserver(messageReceiver);
    }

    public void addEnterView(final Context context, final ViewGroup container) {
        enterView = new MultiLinkEnterView(context);
        enterView.bindLiveModel(liveModel, true);
        hostManager.showEnterView(enterView, container);
        enterView.updateVisibility();
        enterView.setMultiLinkEenterClickListener(new MultiLinkEnterView.EnterClickListener() {

            @Override
            public void onEnterClick() {
                // Lazy creation keeps a single dialog per manager. Every click reloads it for the
                // current live before showing, so the list reflects the latest appliers.
                if (applyListDialog == null) {
                    applyListDialog = new MultiLinkApplyListDialog(context, hostManager);
                }
                applyListDialog.loadForLive(liveModel);
                applyListDialog.show();
            }
        });
    }

    /**
     * Requests the shake-hands effect only when exactly one guest is linked and the view's rank
     * list for that guest's slot is non-empty. Otherwise it shows a toast and sends nothing. For
     * example, two linked guests give a size of 2, so the request is refused.
     */
    public void sendLoveEffect() {
        if (liveModel == null) {
            return;
        }
        List<LiveLinkModel> goodLinkList = hostManager.getRoomState().getLinks();
        // Empty, null and more-than-one cases all end here with the same toast.
        if (CollectionUtils.isEmpty(goodLinkList) || goodLinkList.size() != 1) {
            ToastUtils.show("只剩一位连麦嘉宾且有人给ta送礼才能牵手哦~");
            return;
        }
        LiveLinkModel goodLinkUser = goodLinkList.get(0);
        // Only allowed when the last guest has received gifts
        if (CollectionUtils.isEmpty(hostView.getRankListAt(goodLinkUser.slot))) {
            ToastUtils.show("只剩一位连麦嘉宾且有人给ta送礼才能牵手哦~");
            return;
        }
        // Both callbacks only log the outcome with the live id, so room state and view stay as
        // they were whether the request succeeds or fails.
        MultiLinkMessageSender.requestShakeHands(liveModel.id, new HttpCallback() {
            @Override
            public void onSuccess(BaseHttpResponse rsp) {
                Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"sendLoveEffect success liveid = " + liveModel.id});
            }

            @Override
            public void onFail(int code, String msg) {
                Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"sendLoveEffect fail liveid = " + liveModel.id});
            }
        }).subscribe();
    }

    /**
     * The host takes no action on these four events. A guest's arrival is handled in
     * onStartMicChangeDone instead.
     */
    @Override
    public void onConfirmMic(ConfirmMicMessage message) {
    }

    @Override
    public void onSioMessage(SioMessage sio) {
    }

    @Override
    public void onInviteMic(InviteMicMessage message) {
    }

    @Override
    public void onStartMicChange(StartMicChangeMessage message) {
    }

    /**
     * Runs directly on the calling thread, unlike most handlers here. It does nothing until
     * addEnterView has created the entry view.
     */
    @Override
    public void onLinkApplyUserNumChange(LinkApplyUserNumChangeMessage message) {
        if (enterView != null) {
            enterView.loadApplyList();
        }
    }

    /**
     * Builds a link record from the message's user, slot, address and link id. It adds the record
     * to room state, shows it muted in its slot, then loads follow relations for that single
     * guest. addLinkedGuest repeats the same steps for guests found during reconciliation.
     */
    @Override
    public void onStartMicChangeDone(final StartMicChangeMessage message) {
        // Deferred through mainHandler, so the state and view updates run there, in posting order
        // with the other deferred handlers. The message is final so the Runnable can capture it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hostManager != null) {
                    LiveLinkModel linkModel = new LiveLinkModel();
                    linkModel.user = message.u;
                    linkModel.slot = message.slt;
                    linkModel.addr = message.adr;
                    linkModel.link_id = message.lk_id;
                    hostManager.getRoomState().addLink(linkModel);
                    hostView.showLinkUser(linkModel);
                    // Every newly shown guest starts muted in the view.
                    hostView.setSlotMuted(linkModel.slot, true);
                    List<LiveLinkModel> linkModelList = new ArrayList();
                    linkModelList.add(linkModel);
                    hostManager.loadFollowRelations(linkModelList);
                    Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"Host_onGuestLinkedEvent -----slot " + linkModel.slot + " guest up ------ "});
                }
            }
        });
    }

    /**
     * Releases the slot in room state and hides it in the view. Unlike the versioned events, this
     * one is applied without a version check.
     */
    @Override
    public void onEndMicChange(final EndMicChangeMessage endMicChangeMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null message is ignored inside the Runnable rather than before posting.
                if (endMicChangeMessage != null) {
                    int slot = endMicChangeMessage.slt;
                    hostManager.releaseSlot(slot);
                    hostView.hideSlot(slot);
                    Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"Host_onEndMicChangeEvent -----slot " + slot + " guest  down ------ "});
                }
            }
        });
    }

    /**
     * Mute handling is left entirely to the presenter; only the completion is logged here.
     */
    @Override
    public void onMute(final MuteMessage muteMessage) {
        mainHandler.post(new Runnable() {
                             @Override
                             public void run() {
                                 hostManager.onMuteMessage(muteMessage);
                                 Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onMutedEvent -----finish mute operation------ "});
                             }
                         }
        );
    }

    /**
     * On the host this event is only logged.
     */
    @Override
    public void onMuteApplied(MuteMessage muteMessage) {
        Logger.infoRecord(true, "MultiLinkMessageObserver", new Object[]{"------onGuestMuteEvent----ms= mute----host receive--"});
    }

    /**
     * For a new version, shows each confirmed invitee in the view. If the dialog exists and has a
     * selected user with the same id, that user's portrait is copied onto the entity and the
     * selection is removed, so each selected entry is used at most once.
     */
    @Override
    public void onLinkInviteConfirm(final MultiLinkInviteConfirmEntity message) {
        if (message != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A true result from checkVersion means the version is old, as the log in
                    // onLinkedGuestsUpdate labels it, and the whole message is skipped. Otherwise
                    // the new version is stored before anything is shown.
                    if (!hostManager.checkVersion(message.version)) {
                        hostManager.setVersion(message.version);
                        if (!CollectionUtils.isEmpty(message.slts)) {
                            for (int i = 0; i < message.slts.size(); i++) {
                                MultiLinkApplyUserEntity entity = message.slts.get(i);
                                if (applyListDialog != null) {
                                    MultiLinkApplyUserEntity temp = applyListDialog.getSelectedUsers().get(entity.id);
                                    if (temp != null) {
                                        entity.portrait = temp.portrait;
                                        applyListDialog.getSelectedUsers().remove(entity.id);
                                    }
                                }
                                hostView.showApplyUser(entity);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * A refusal marks the slot it names as empty, under the same version gate as the other
     * versioned events.
     */
    @Override
    public void onLinkRefuse(final MultiLinkRefuseEntity message) {
        if (message != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!hostManager.checkVersion(message.version)) {
                        hostManager.setVersion(message.version);
                        hostView.setSlotEmpty(message.slt);
                    }
                }
            });
        }
    }

    /**
     * Keep-alive events need no action on the host.
     */
    @Override
    public void onKeepAlive(KeepAliveEvent message) {

    }

    /**
     * When pull is 1, the presenter loads love scores for this live id with argument 1. Any other
     * pull value applies the scores carried in the message. A null message or a missing presenter
     * changes nothing.
     */
    @Override
    public void onAudiosScore(final MakeFriendAudiosScoreEvent message) {
        if (message != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (hostManager != null) {
                        Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"Host_onScoreChangeEvent pull = " + message.pull});
                        if (message.pull == 1) {
                            hostManager.loadLoveScore(liveModel.id, 1);
                        } else {
                            hostManager.updateLinkScores(message);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reconciles the local links with the guest list in the message. After the version gate, it
     * trims room state with removeLink and stops if containsSlot finds the current user's uid in
     * the blk array. It then compares links by slot in three cases: both lists present, remote
     * only, or local only. Example: local slots {1, 2} and remote slots {2, 3} give slot 3 added,
     * slot 2 kept if its user id matches, and slot 1 removed.
     */
    @Override
    public void onLinkedGuestsUpdate(final MultiLinkedGuestsUpdateEvent message) {
        if (message != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (hostManager.checkVersion(message.version)) {
                        Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onLinkedGuestsUpdateEvent------version is old---CurrentVersion = " + hostManager.getVersion() + " messageVersion =  " + message.version});
                    } else {
                        hostManager.setVersion(message.version);
                        List<MultiLinkedGuestsUpdateEvent.MultiLinkedGuest> remoteLinkedUsers = message.link_users;
                        // An empty or null remote list passes 0 to removeLink; otherwise the
                        // remote list's size is passed.
                        if (CollectionUtils.isEmpty(remoteLinkedUsers)) {
                            hostManager.getRoomState().removeLink(0);
                            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onLinkedGuestsUpdateEvent------linked user count = 0"});
                        } else {
                            hostManager.getRoomState() .removeLink(remoteLinkedUsers.size());
                            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onLinkedGuestsUpdateEvent------linked user count = " + remoteLinkedUsers.size()});
                        }

                        // By the time of this early return, the new version is already stored and
                        // removeLink has already run, so a repeat of the same version is skipped
                        // later.
                        int blk[] = message.blk;
                        if (hostManager.getRoomState().containsSlot(blk, UserManager.getInstance().getUid())) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onLinkedGuestsUpdateEvent------ i am in blk-----"});
                            return;
                        }

                        // Copied after removeLink, because the add and remove calls below change
                        // room state and must not change the list being compared.
                        final List<LiveLinkModel> localLinkedUsers = new ArrayList<LiveLinkModel>(hostManager.getRoomState().getLinks());
                        if (!CollectionUtils.isEmpty(remoteLinkedUsers) && !CollectionUtils.isEmpty(localLinkedUsers)) {
                            // A second snapshot for the absent-slot pass, taken before the first
                            // loop adds or removes links.
                            List<LiveLinkModel> previousLocalUsers = new ArrayList<LiveLinkModel>(localLinkedUsers);
                            for (int i = 0; i < remoteLinkedUsers.size(); i++) {
                                MultiLinkedGuestsUpdateEvent.MultiLinkedGuest remoteGuest = remoteLinkedUsers.get(i);
                                LiveLinkModel guest = hostManager.getRoomState().getLinkBySlot(remoteGuest.slt);
                                // A remote slot with no local record is filled, and the rest of
                                // the checks are skipped for it.
                                if (guest == null) {
                                    Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onLinkedGuestsUpdateEvent------ there is no  this guy  " + remoteGuest.toString()});
                                    addLinkedGuest(remoteGuest);
                                    continue;
                                }
                                // Same slot but a different user id: the old guest's slot is
                                // released and hidden, then the remote guest is added to it.
                                if (guest.getLinkUserId() != remoteGuest.getLinkUserId()){
                                    Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onLinkedGuestsUpdateEvent------ its not the same guy " + remoteGuest.toString()});
                                    removeGuest(remoteGuest.slt);
                                    addLinkedGuest(remoteGuest);
                                }

                                // A differing pull address is only logged and the stored addr is
                                // not updated. The check uses the record read before any
                                // replacement, and an empty local addr skips it.
                                if (!TextUtils.isEmpty(guest.addr) && !guest.addr.equals(remoteGuest.pull_addr)){
                                     Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onLinkedGuestsUpdateEvent------ its not the same play address  " + remoteGuest.toString()});
                                }
                            }
                            // A local guest whose slot is absent from the remote list is removed.
                            for (int j = 0; j < previousLocalUsers.size(); j++) {
                                LiveLinkModel localGuest = previousLocalUsers.get(j);
                                boolean inRemote = false;
                                for (int k = 0; k < remoteLinkedUsers.size(); k++) {
                                    if (remoteLinkedUsers.get(k).slt == localGuest.slot) {
                                        inRemote = true;
                                        break;
                                    }
                                }
                                if (!inRemote) {
                                    removeGuest(localGuest.slot);
                                    Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onLinkedGuestsUpdateEvent------ remote has no this guy , local remove it  slt =  " + localGuest.slot});
                                }
                            }
                        } else if (!CollectionUtils.isEmpty(remoteLinkedUsers) && CollectionUtils.isEmpty(localLinkedUsers)) {
                            // No local links: every remote guest is added, apart from those
                            // addLinkedGuest skips for lacking a user.
                            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onLinkedGuestsUpdateEvent------ newLinkedUsers > localLinkedUsers"});
                            for (int i = 0; i < remoteLinkedUsers.size(); i++) {
                                MultiLinkedGuestsUpdateEvent.MultiLinkedGuest remoteGuest = remoteLinkedUsers.get(i);
                                addLinkedGuest(remoteGuest);
                                Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onLinkedGuestsUpdateEvent------ local has no this guy , add as guest  remoteGuest = " + remoteGuest.toString()});
                            }
                        } else if (CollectionUtils.isEmpty(remoteLinkedUsers) && !CollectionUtils.isEmpty(localLinkedUsers)) {
                            // The remote list is empty, so every local link in the snapshot is
                            // released and hidden.
                            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onLinkedGuestsUpdateEvent------ localLinkedUsers > newLinkedUsers"});
                            for (int i = 0; i < localLinkedUsers.size(); i++) {
                                LiveLinkModel guest = localLinkedUsers.get(i);
                                removeGuest(guest.slot);
                                Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkHostManager", new Object[]{"onLinkedGuestsUpdateEvent------ remote has no this guy , local remove it  slt =  " + guest.slot});
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Skips a null entry or one without a user object, so such a remote guest leaves its slot
     * unfilled in both state and view.
     */
    private void addLinkedGuest(MultiLinkedGuestsUpdateEvent.MultiLinkedGuest remoteGuest){
        if (remoteGuest == null || remoteGuest.u == null){
            return;
        }

        LiveLinkModel addlinkModel = new LiveLinkModel();
        addlinkModel.user = remoteGuest.u;
        addlinkModel.slot = remoteGuest.slt;
        addlinkModel.addr = remoteGuest.pull_addr;
        addlinkModel.link_id = remoteGuest.link_id;
        hostManager.getRoomState().addLink(addlinkModel);
        hostView.showLinkUser(addlinkModel);
        hostView.setSlotMuted(addlinkModel.slot, true);
        // Follow relations are loaded for this one guest only, wrapped in a single-element list to
        // fit the presenter call.
        List<LiveLinkModel> linkModelList = new ArrayList();
        linkModelList.add(addlinkModel);
        hostManager.loadFollowRelations(linkModelList);
    }

    /**
     * Releases the room-state record and hides the view slot together, so the two stay consistent.
     * Both the absent-slot and the user-mismatch paths rely on this pairing.
     */
    private void removeGuest(int slt){
        hostManager.releaseSlot(slt);
        hostView.hideSlot(slt);
    }

    /**
     * Only records a newer version, without changing any slot or view. It runs directly on the
     * calling thread, without mainHandler.
     */
    @Override
    public void onMultiCut(MultiCutEvent message) {
        if (message != null) {
            if (!hostManager.checkVersion(message.version)) {
                hostManager.setVersion(message.version);
            }
        }
    }


    /**
     * Does the same version bookkeeping as onMultiCut, so either event moves the stored version
     * forward.
     */
    @Override
    public void onMultiCutDone(MultiCutEvent message) {
        if (message != null) {
            if (!hostManager.checkVersion(message.version)) {
                hostManager.setVersion(message.version);
            }
        }
    }
}
