/*
 * Coordinates link-mic slots in a live room. It holds a data provider created in init, a control
 * view, and per-slot detail and receiver views kept in SparseArrays keyed by slot number. Incoming
 * events such as start mic, confirm mic and the speak-game start, refresh and end first update the
 * provider, then push the stored slot model to whichever views are bound. Outgoing actions go
 * through static LinkSocketSender calls, and slot events reach the callback set by
 * bindManagerCallback. Many hooks are empty here so that subclasses can override them.
 */
package com.quavatro.cyvozo.business.room.link.presenter;

import android.app.Activity;
import android.util.SparseArray;

import com.quavatro.cyvozo.business.room.link.LinkConstants;
import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkSocketSender;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.callback.LinkSlotCallback;
import com.quavatro.cyvozo.business.room.link.data.LinkDataManager;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.entity.SpeakChangeWordEntity;
import com.quavatro.cyvozo.business.room.link.entity.SpeakGameEndEntity;
import com.quavatro.cyvozo.business.room.link.msg.ConfirmMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.GrabMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.StartMicMessage;
import com.quavatro.cyvozo.business.room.link.ui.LinkReceivingView;
import com.quavatro.cyvozo.business.room.link.ui.LinkSendingView;
import com.quavatro.cyvozo.business.room.link.ui.LinkSpeakControllerView;
import com.quavatro.cyvozo.business.room.link.ui.LinkUserDetailView;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;

public class LinkPresenter implements LinkContract.LinkMainPresenter {
    /**
     * Static, so every presenter instance shares it; isNewerThan(v) is true only when it is
     * strictly greater than v.
     */
    private static long currentVersion;
    /**
     * Package-private so subclasses read it directly; it stays null until init runs, which is why
     * most methods check it first.
     */
    LinkContract.LinkDataProvider linkModel;
    LinkContract.LinkControlView controlView;
    /**
     * Slot number to detail view; bindDetailView fills it, and onSlotClosed removes entries.
     */
    private SparseArray<LinkContract.LinkDetailView> detailViews = new SparseArray<>();
    LinkSlotCallback linkManager;
    LinkContract.LinkSpeakControlView sendingView;
    LinkContract.LinkSpeakGameView speakControllerView;
    LinkContract.SpeakGameStateView gameDetailView;
    /**
     * Holds the delayed unlock tasks scheduled by closeSlot so that release() can cancel any that
     * are still pending.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Slot number to receiver view; bindReceivingView fills it, and onSlotOpened removes entries.
     */
    private SparseArray<LinkContract.LinkSlotView> receiverViews = new SparseArray<>();

    public static long getVersion() {
        return currentVersion;
    }

    public static boolean isNewerThan(long version) {
        return currentVersion > version;
    }

    @Override
    public void bindManagerCallback(LinkSlotCallback userLinkManagerCallback) {
        this.linkManager = userLinkManagerCallback;
    }

    /**
     * The control view must be non-null, because setPresenter is called on it before the provider
     * exists. The provider is created fresh on each call and seeded from the live model.
     */
    @Override
    public void init(LiveModel currentLiveModel, Activity activity, LinkContract.LinkControlView linkControlView, LinkContract.LinkMainPresenter linkMainPresenter) {
        this.controlView = linkControlView;
        this.controlView.setPresenter(this);
        linkModel = new LinkDataManager();
        linkModel.initLinkUsers(currentLiveModel, null);
    }

    @Override
    public void onStartMic(int slot, StartMicMessage startMicMessage) {
        // Stores the start-mic message before any view reads the slot model back from the
        // provider.
        if (linkModel != null) {
            linkModel.setStartMic(startMicMessage);
            boolean supportMulti = LiveModelChecks.isLinkOrMulti(linkModel.getLiveModel());
            if (linkModel != null && controlView != null) {
                controlView.showLinkUser(linkModel.getLinkUserAt(slot));
                // In link-or-multi rooms the user is shown on the control view and then hidden at
                // once; the receiver view below takes over showing them.
                if (supportMulti) {
                    controlView.hideLinkUser(linkModel.getLinkUserAt(slot));
                }
            }
            LinkContract.LinkDetailView detailView = getDetailView(slot);
            if (detailView != null) {
                detailView.setData(linkModel.getLinkUserAt(slot));
                detailView.show();
            }
            LinkContract.LinkSlotView receiverView = getReceiverView(slot);
            if (receiverView != null && supportMulti) {
                receiverView.showSlotUser(linkModel.getLinkUserAt(slot));
                receiverView.setSlotsEnabled(true);
            }
        }
    }

    /**
     * Empty here; GuessLinkPresenter overrides it to move the started user into the receiver view.
     */
    public void onStartMicMessage(StartMicMessage message) {

    }

    @Override
    public void selectSlot(int slot) {
        // Only hides the slot's detail view; GuessLinkPresenter calls this after a grab.
        LinkContract.LinkDetailView detailView = getDetailView(slot);
        if (detailView != null) {
            detailView.hide();
        }
    }

    @Override
    public void pause() {
        // Returns early for multi rooms or when the provider, live model or user list is missing.
        if (linkModel == null || linkModel.getLiveModel() == null || LiveModelChecks.isMulti(linkModel.getLiveModel())
                || linkModel.getLinkUsers() == null) {
            return;
        }
        List<LiveLinkModel> linkModels = linkModel.getLinkUsers();
        // For each non-null link user, it empties the receiver view, updates the control view's
        // count for that slot and shows the detail view; null entries are skipped.
        for (int index = 0; index < linkModels.size(); index++) {
            LiveLinkModel liveLinkModel = linkModels.get(index);
            if (null != liveLinkModel) {
                LinkContract.LinkSlotView receiverView = getReceiverView(liveLinkModel.slot);
                if (receiverView != null) {
                    receiverView.showEmpty();
                }
                if (controlView != null) {
                    controlView.setSlotCount(liveLinkModel.slot);
                }
                LinkContract.LinkDetailView detailView = getDetailView(liveLinkModel.slot);
                if (detailView != null) {
                    detailView.show();
                }
            }
        }
    }

    @Override
    public void closeSlotFrom(int slot, boolean isJustNow, int from) {
        // Nothing happens unless the slot has a model with a user attached.
        if (linkModel != null) {
            LiveLinkModel liveLink = linkModel.getLinkUserAt(slot);
            if (liveLink != null && liveLink.user != null) {
                // Branches on whether the slot's user is the signed-in user. For another user, the
                // receiver view is emptied and the control slot is cleared. For the signed-in
                // user, the countdown is hidden using the from value and the control view's slot
                // state is set.
                if (liveLink.user.id != UserManager.getInstance().getUid()) {
                    LinkContract.LinkSlotView receiverView = getReceiverView(liveLink.slot);
                    if (receiverView != null) {
                        receiverView.showEmpty();
                    }
                    if (controlView != null) {
                        controlView.setSlotCount(liveLink.slot);
                    }
                    if (controlView != null) {
                        controlView.clearSlot(liveLink.slot);
                    }
                    linkModel.getLinkUserBySlot(liveLink.slot);
                } else {
                    if (sendingView != null) {
                        sendingView.hideCountdown(from);
                    }
                    if (controlView != null) {
                        controlView.setSlotState(slot);
                    }
                    linkModel.getLinkUserBySlot(liveLink.slot);
                }
                // Runs after either branch, so the control view is always reset once a slot with a
                // user is closed.
                if (controlView != null) {
                    controlView.resetControl();
                }
            }
        }
    }

    @Override
    public void onSlotOpened(int slot) {
        // Dropping the binding makes getReceiverView return null for this slot. After that,
        // isSlotOccupied is false and closeSlot takes the delayed-unlock path.
        if (receiverViews != null) {
            receiverViews.remove(slot);
        }
    }

    @Override
    public void onSlotClosed(int slot) {
        // Dropping the binding makes getDetailView return null, so later detail calls for this
        // slot do nothing.
        if (detailViews != null) {
            detailViews.remove(slot);
        }
    }

    @Override
    public void closeSlot(int slot, boolean isJustNow) {
        LinkContract.LinkSlotView receiverView = getReceiverView(slot);
        if (receiverView != null) {
            // With a receiver view bound, a just-now close resets the slots and unlocks at once.
            // Otherwise it only hides the slots and does not unlock here.
            if (isJustNow) {
                receiverView.resetSlots();
                onSlotUnlocked(slot);
            } else {
                receiverView.hideSlots();
            }
        } else {
            // no receiver view bound: unlock the slot on the main thread, one second later unless just now
            long delay = isJustNow ? 0 : 1;
            // Example: closeSlot(2, false) with no receiver view runs onSlotUnlocked(2) on the
            // main thread one second later, unless release() clears the subscription first.
            Subscription schedule = AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    onSlotUnlocked(slot);
                }
            }, delay, TimeUnit.SECONDS);
            subscriptions.add(schedule);
        }
        LinkContract.LinkDetailView detailView = getDetailView(slot);
        // The detail view is refreshed only for a close that is not just now.
        if (detailView != null && !isJustNow) {
            detailView.refresh();
        }
        if (linkModel != null) {
            linkModel.getLinkUserBySlot(slot);
        }
    }

    @Override
    public void onSlotUnlocked(int slot) {
        // Sets the slot count, clears the slot, then resets the control view, all on the control
        // view and in that order.
        if (controlView != null) {
            controlView.setSlotCount(slot);
            controlView.clearSlot(slot);
            controlView.resetControl();
        }
    }

    @Override
    public void updateSlot(int from, int slot) {
        // Only a self-initiated change sends an end-link. Example: from == SOURCE_SELF and slot 3
        // sends sendEndLink(3), then onSlotCleared(SOURCE_SELF).
        if (from == LinkConstants.SOURCE_SELF) {
            LinkSocketSender.sendEndLink(slot);
        }
        // The manager is told for every source and receives the from value, not the slot.
        if (linkManager != null) {
            linkManager.onSlotCleared(from);
        }
    }

    @Override
    public void bindSendingView(LiveLinkModel liveLinkModel, LinkSendingView view) {
        // Replaces any earlier sending view; isLinking and the signed-in-user branch of
        // closeSlotFrom use this one.
        sendingView = view;
        if (sendingView != null) {
            sendingView.setPresenter(this);
        }
    }

    @Override
    public void setSlotOrder(int slot) {
        // Drops the sending view, so isLinking returns false afterwards.
        sendingView = null;
    }

    @Override
    public LiveModel getLiveModel() {
        return linkModel != null ? linkModel.getLiveModel() : null;
    }

    @Override
    public int getSlotUid(int slot) {
        // Returns 0 when there is no provider, no model for the slot or no user on it.
        if (linkModel != null) {
            LiveLinkModel liveLinkModel = linkModel.getLinkUserAt(slot);
            if (liveLinkModel != null && liveLinkModel.user != null) {
                return liveLinkModel.user.id;
            }
        }
        return 0;
    }

    @Override
    public LiveLinkModel getLinkUser(int slot) {
        return linkModel == null ? null : linkModel.getLinkUserAt(slot);
    }

    @Override
    public boolean isSlotEmpty(int linkSlot) {
        // Delegates to the control view's isSlotOpen and is false while no control view is bound.
        return controlView != null && controlView.isSlotOpen(linkSlot);
    }

    @Override
    public boolean isLinking() {
        return sendingView != null && sendingView.isShowing();
    }

    @Override
    public boolean isSlotOccupied(int slot) {
        LinkContract.LinkSlotView receiverView = getReceiverView(slot);
        // True only when the slot has a bound receiver view whose slots are enabled, as onStartMic
        // does in link-or-multi rooms.
        return receiverView != null && receiverView.isSlotsEnabled();
    }

    @Override
    public void release() {
        // Re-enables the control view, which onSpeakGameStart disables, and cancels pending
        // delayed unlocks; the composite stays usable after clear().
        if (controlView != null) {
            controlView.enableControl();
        }
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    @Override
    public int getSlotCount() {
        if (linkModel != null) {
            LiveModel liveModel = linkModel.getLiveModel();
            // Returns the live model creator's id, or 0 when the provider, live model or creator
            // is missing.
            return liveModel != null && liveModel.creator != null ? liveModel.creator.id : 0;
        }
        return 0;
    }

    @Override
    public String getLinkId() {
        if (linkModel == null) {
            return "";
        }
        LiveModel liveModel = linkModel.getLiveModel();
        // Returns the live model's id, or an empty string when the provider or live model is
        // missing.
        return liveModel != null ? liveModel.id : "";
    }

    @Override
    public void clearSlot(int slot) {
        LinkContract.LinkDetailView detailView = getDetailView(slot);
        // Dismisses the slot's detail view, if one is bound.
        if (detailView != null) {
            detailView.dismiss();
        }
    }

    @Override
    public void addLinkUser(LiveLinkModel linkInfo) {
        // Like removeLinkUser, this sends a cancel for the model through reportLinkCancel.
        if (linkInfo != null) {
            reportLinkCancel(linkInfo);
        }
    }

    @Override
    public void removeLinkUser(LiveLinkModel linkInfo) {
        if (linkInfo != null) {
            reportLinkCancel(linkInfo);
        }
    }

    /**
     * Empty here; GuessLinkPresenter overrides it and calls this first.
     */
    @Override
    public void updateLinkUser(LiveLinkModel linkInfo) {

    }

    @Override
    public void onSlotTimeout(int slot) {
        // Hands the slot's model to the manager's onLinkAdded; nothing happens without a manager
        // or a model for that slot.
        if (linkManager != null && linkModel != null && linkModel.getLinkUserAt(slot) != null) {
            linkManager.onLinkAdded(linkModel.getLinkUserAt(slot));
        }
    }

    private void reportLinkCancel(LiveLinkModel linkInfo) {
        // Does nothing without a user. isSpeaking decides between a cut-link and a link answer.
        if (linkInfo != null && linkInfo.user != null) {
            if (isSpeaking()) {
                LinkSocketSender.sendCutLink(linkInfo.slot, linkInfo.user.id);
            } else {
                // Example: when not speaking, link type 0, slot 1 and user 42 send
                // sendLinkAnswer("c.bm", "cancel", 1, null, 42). Any other link type uses
                // "c.guess_begin_link" instead.
                LinkSocketSender.sendLinkAnswer(LinkStateManager.getInstance().getLinkType() == 0 ? "c.bm" : "c.guess_begin_link", "cancel", linkInfo.slot, null, linkInfo.user.id);
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onHostChanged() {

    }

    /**
     * Empty here; GuessLinkPresenter overrides it to store and show the grabbing user.
     */
    public void onGrabMic(GrabMicMessage grabMicMessage, UserModel currentLinkUserModel) {

    }

    @Override
    public boolean isSpeaking() {
        // False here, so reportLinkCancel takes the link-answer branch; GuessLinkPresenter returns
        // true.
        return false;
    }

    @Override
    public void resetSlot(int slot) {
        LinkContract.LinkDetailView detailView = getDetailView(slot);
        if (detailView != null) {
            detailView.refresh();
        }
    }

    @Override
    public void onSlotLocked(int slot) {
        // Hides the receiver view's slots but leaves the binding in place.
        LinkContract.LinkSlotView receiverView = getReceiverView(slot);
        if (receiverView != null) {
            receiverView.hideSlots();
        }
    }

    @Override
    public void bindDetailView(LiveLinkModel liveLinkModel, LinkUserDetailView linkUserDetailView) {
        // Both arguments must be non-null. The view is given this presenter and then stored under
        // the model's slot, replacing any view already bound to that slot.
        if (liveLinkModel != null && linkUserDetailView != null) {
            if (detailViews == null) {
                detailViews = new SparseArray<>();
            }
            linkUserDetailView.setPresenter(this);
            detailViews.put(liveLinkModel.slot, linkUserDetailView);
        }
    }

    @Override
    public void bindEnterView(LinkContract.LinkEnterView linkEnterView) {
        if (controlView != null) {
            // Forwards to the control view; it is ignored while no control view is bound.
            controlView.bindEnterView(linkEnterView);
        }
    }

    @Override
    public void refreshViews() {
        if (controlView != null) {
            controlView.hideControl();
        }
    }

    @Override
    public void bindReceivingView(LiveLinkModel liveLinkModel, LinkReceivingView linkReceivingView) {
        // Same rules as bindDetailView, but it fills the receiver map used by onStartMic,
        // closeSlot and isSlotOccupied.
        if (liveLinkModel != null && linkReceivingView != null) {
            if (receiverViews == null) {
                receiverViews = new SparseArray<>();
            }
            linkReceivingView.setPresenter(this);
            receiverViews.put(liveLinkModel.slot, linkReceivingView);
        }
    }

    @Override
    public void sendSlotAnswer(int slot, int playModel, String streamUrl) {

    }

    /**
     * True when the signed-in user is the creator of the linked room.
     */
    @Override
    public boolean isHost() {
        // Returns false whenever the provider, live model or creator is missing.
        LiveModel liveModel = getLiveModel();
        return liveModel != null && liveModel.creator != null
                && liveModel.creator.id == UserManager.getInstance().getUid();
    }

    @Override
    public boolean isMicEnabled() {
        // True only while a speak controller view is bound; start() clears it.
        return speakControllerView != null;
    }

    @Override
    public void handleConfirmMic(String srvUrl, ConfirmMicMessage confirmMicMessage, int linkSlot, boolean isAnchorClick) {

    }

    @Override
    public void onConfirmMic(ConfirmMicMessage confirmMessage) {
        // Stored on the provider only; getConfirmMic reads it back from there.
        if (linkModel != null) {
            linkModel.setConfirmMic(confirmMessage);
        }
    }

    @Override
    public void updateSpeakGame(LinkSpeakGameEntity speakGameEntity) {
        // Stores the game without notifying any view, unlike onSpeakGameRefresh.
        if (linkModel != null) {
            linkModel.setSpeakGame(speakGameEntity);
        }
    }

    @Override
    public LinkSpeakGameEntity getSpeakGame() {
        return linkModel != null ? linkModel.getSpeakGame() : null;
    }

    @Override
    public ConfirmMicMessage getConfirmMic() {
        return linkModel != null ? linkModel.getConfirmMic() : null;
    }

    LinkContract.LinkDetailView getDetailView(int slot) {
        // Returns null when the map is null or nothing is bound for that slot.
        return detailViews == null ? null : detailViews.get(slot);
    }

    LinkContract.LinkSlotView getReceiverView(int slot) {
        return receiverViews == null ? null : receiverViews.get(slot);
    }

    @Override
    public void onSpeakGameStart(LinkSpeakGameEntity speakGameEntity) {
        // Marks speaking before storing or publishing the game, so LinkStateManager is already set
        // when the views are notified.
        LinkStateManager.getInstance().setLinkSpeaking(true);
        if (linkModel != null) {
            linkModel.setSpeakGame(speakGameEntity);
        }
        if (speakGameEntity != null) {
            // game_type is overwritten with ACTION_CURRENT on the passed entity before it is
            // published as the link type.
            speakGameEntity.game_type = LinkConstants.ACTION_CURRENT;
            LinkStateManager.getInstance().setLinkType(speakGameEntity.game_type);
        }
        if (controlView != null) {
            controlView.disableControl();
        }
        if (speakControllerView != null) {
            speakControllerView.onSpeakGameStart(speakGameEntity);
        }
        if (gameDetailView != null) {
            // The running flag is read after the controller has handled the start, so it reflects
            // the controller's state after the start.
            gameDetailView.showSpeakGameState(speakGameEntity, speakControllerView != null && speakControllerView.isRunning());
        }
    }

    @Override
    public void bindControlView(LinkSpeakControllerView view) {
        // The view must be non-null, because setPresenter is called on it at once; the same holds
        // for bindSpeakGameView.
        this.speakControllerView = view;
        this.speakControllerView.setPresenter(this);
    }

    @Override
    public void bindSpeakGameView(LinkContract.SpeakGameStateView view) {
        this.gameDetailView = view;
        gameDetailView.setPresenter(this);
    }

    @Override
    public void stop() {
        // Only drops the game state view, so later speak-game updates skip it.
        gameDetailView = null;
    }

    @Override
    public void start() {
        // Only drops the speak controller view, which also makes isMicEnabled false.
        speakControllerView = null;
    }

    @Override
    public void onChangeWord(SpeakChangeWordEntity changeWordEntity) {
        // Forwards the change to the controller only; nothing is stored on the provider.
        if (speakControllerView != null) {
            speakControllerView.onChangeWord(changeWordEntity);
        }
    }

    @Override
    public void onSpeakGameRefresh(LinkSpeakGameEntity speakGameEntity) {
        if (linkModel != null) {
            linkModel.setSpeakGame(speakGameEntity);
        }
        if (speakControllerView != null) {
            speakControllerView.onSpeakGameRefresh(speakGameEntity);
        }
        if (gameDetailView != null) {
            gameDetailView.showSpeakGameState(speakGameEntity, speakControllerView != null && speakControllerView.isRunning());
        }
    }

    @Override
    public void onSpeakGameEnd(SpeakGameEndEntity gameEndEntity) {
        // Clears the speaking flag and the stored game; the game state view is not notified.
        LinkStateManager.getInstance().setLinkSpeaking(false);
        if (speakControllerView != null) {
            speakControllerView.onSpeakGameEnd(gameEndEntity);
        }
        if (linkModel != null) {
            linkModel.setSpeakGame(null);
        }
    }

    @Override
    public void onDestroy() {
        // Only resets the control view; pending delayed unlocks are cancelled by release(), not
        // here.
        if (controlView != null) {
            controlView.resetControl();
        }
    }

    @Override
    public List<LiveLinkModel> getLinkUsers() {
        // Returns null when the provider has not been created yet.
        return linkModel == null ? null : linkModel.getLinkUsers();
    }
}
