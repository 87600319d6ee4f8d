package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.RoomFlags;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatModel;
import com.quavatro.cyvozo.business.room.link.LinkConstants;
import com.quavatro.cyvozo.business.room.link.RoomLinkMicManager;
import com.quavatro.cyvozo.business.room.link.ui.LinkMainControlView;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.giftwall.util.CallbackRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.helper.IdleTasks;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns the room's RoomLinkMicManager and its LinkMainControlView. setupLink, when RoomFlags allows
 * it, clears the controller and any queued calls, then schedules view inflation and controller
 * start on an idle task. startLinkMic builds a controller only when an activity, the view and a
 * model exist and the room is neither multi-live nor public. Until a controller exists, most
 * public methods register themselves in pendingLinkActions. startLinkMic dispatches these against
 * this module once the controller is built, so callers need not wait for setup to finish.
 */
public class LinkMicModule extends BaseRoomModule {
    private LinkMainControlView linkControlView;
    @Nullable
    private CallbackRegistry<LinkMicModule> pendingLinkActions = new CallbackRegistry<>();
    /**
     * Null until startLinkMic succeeds; isLinkClosed, isLinkConnected and getLinkExtraParam read
     * this to report whether a controller is present.
     */
    public RoomLinkMicManager linkController;

    /**
     * setupLink sets this and the idle task clears it with compareAndSet. If setupLink runs twice
     * before idle, both tasks are queued, but only the first to run does the work; the second
     * finds false.
     */
    private AtomicBoolean pendingFlag = new AtomicBoolean(false);

    public LinkMicModule(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    public void setupLink() {
        if (RoomFlags.isNotBlocked()) {
            // Drops calls queued for an earlier setup before the controller reference is cleared.
            pendingLinkActions.reset();
            linkController = null;
            pendingFlag.set(true);
            IdleTasks.runOnIdle(() -> {
                if (pendingFlag.compareAndSet(true, false)) {
                    inflateLinkView();
                    startLinkMic();
                }
            });
        }
    }

    private void inflateLinkView() {
        // Inflates at most once; later setups reuse the existing view, since the stub is no longer
        // in the tree after inflation.
        if (linkControlView == null) {
            View rootView = getRootView();
            if (rootView != null) {
                ViewStub stub = (ViewStub) rootView.findViewById(R.id.link_user_controller_stub);
                if (stub != null) {
                    linkControlView = (LinkMainControlView) stub.inflate();
                }
            }
        }
    }

    private void startLinkMic() {
        // Each early return leaves linkController null. Calls keep being queued and are not
        // dispatched until a later setupLink reaches the end of this method.
        if (getRoomActivity() == null) {
            return;
        }
        if (linkControlView == null) {
            return;
        }
        LiveModel model = getLiveModel();
        if (model == null) {
            return;
        }
        if (model.isMultiLive()) {
            return;
        }
        if (model.isPublic()) {
            return;
        }
        linkController = new RoomLinkMicManager();
        linkController.initLink(model, getRoomActivity(), linkControlView, getFragment().linkActions, getFragment());
        // Runs after linkController is assigned, so each replayed call takes its direct branch
        // instead of registering itself again.
        pendingLinkActions.dispatch(this);
    }

    public boolean isLinkClosed() {
        return linkController == null;
    }

    public void sendLinkTouch(int x, int y) {
        if (linkController != null) {
            linkController.moveEnterView(x, y);
        } else {
            pendingLinkActions.register(module -> module.sendLinkTouch(x, y));
        }
    }

    public boolean isLinkConnected() {
        return linkController != null && linkController.isLinking();
    }

    public void updateLinkStat(LiveStatModel model, LiveModel currentLiveModel) {
        // A null stat model is queued rather than dropped, even when a controller already exists.
        if (linkController != null && model != null) {
            linkController.syncLiveLinkStatus(model, currentLiveModel);
        } else {
            pendingLinkActions.register(module -> module.updateLinkStat(model, currentLiveModel));
        }
    }

    public void pauseLink() {
        if (linkController != null) {
            linkController.pauseLinkSend();
        } else {
            pendingLinkActions.register(LinkMicModule::pauseLink);
        }
    }

    public void resumeLinkPlayback() {
        if (linkController != null) {
            linkController.resumeLinkSend();
        } else {
            pendingLinkActions.register(LinkMicModule::resumeLinkPlayback);
        }
    }

    public void stopLink() {
        if (linkController != null) {
            // Calls pauseLinkSend on the controller, as pauseLink does.
            linkController.pauseLinkSend();
        } else {
            pendingLinkActions.register(LinkMicModule::stopLink);
        }
    }

    public ReqExtraParam getLinkExtraParam() {
        return linkController == null ? null : linkController.getExtraParam();
    }

    public void updateLinkPosition(int playerWidth, int playerHeight, int top, int left, int videoHeight) {
        // Depends on the inflated view rather than the controller, so it applies even in rooms
        // where startLinkMic builds no controller.
        if (linkControlView != null) {
            linkControlView.settingLinkWindowPosition(playerWidth, playerHeight, top, left, videoHeight);
        } else {
            pendingLinkActions.register(module -> module.updateLinkPosition(playerWidth, playerHeight, top, left, videoHeight));
        }
    }

    public void muteLink() {
        if (linkController != null) {
            // muteLink maps to refreshLinkViews and unmuteLink to attachEnterView on the
            // controller.
            linkController.refreshLinkViews();
        } else {
            pendingLinkActions.register(LinkMicModule::muteLink);
        }
    }

    public void unmuteLink() {
        if (linkController != null) {
            linkController.attachEnterView();
        } else {
            pendingLinkActions.register(LinkMicModule::unmuteLink);
        }
    }

    public void onKeyboardChanged(boolean isKeyBoardShow) {
        if (linkController != null) {
            linkController.onKeyboardToggle(isKeyBoardShow);
        } else {
            pendingLinkActions.register(module -> module.onKeyboardChanged(isKeyBoardShow));
        }
    }

    @Override
    public void onResume() {
        // Not queued: with no controller, resuming does nothing.
        if (linkController != null) {

            linkController.tryStartSend();
        }
    }

    public void releaseLink() {
        if (linkController != null) {
            // Unbinds but keeps the reference, so isLinkClosed still returns false and later calls
            // still go to this controller.
            linkController.unbind();
        }
    }

    public void switchLink() {
        if (linkController != null) {
            linkController.restartSend();
        } else {
            pendingLinkActions.register(LinkMicModule::switchLink);
        }
    }
}
