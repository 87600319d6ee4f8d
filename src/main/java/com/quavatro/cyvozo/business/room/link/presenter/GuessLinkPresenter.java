/*
 * Overrides LinkPresenter's grab-mic, start-mic and link-update hooks. They drive the control
 * view, the per-slot detail views and the per-slot receiver views from the shared data provider. A
 * grab stores a fresh slot model and shows it. A later start-mic moves that user from the control
 * view into the slot's receiver view. updateLinkUser then clears the slot on the control view.
 */
package com.quavatro.cyvozo.business.room.link.presenter;

import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.msg.GrabMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.StartMicMessage;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Guess-game variant, and the host's slots (RoomHostLinkMicManager). isSpeaking() is always true
 * here, so reportLinkCancel always sends a cut-link.
 */
public class GuessLinkPresenter extends LinkPresenter {
    @Override
    public void onGrabMic(GrabMicMessage grabMicMessage, UserModel currentLinkUserModel) {
        // Does nothing at all when the provider, the control view or the message is missing.
        if (linkModel != null && controlView != null && grabMicMessage != null) {
            LiveLinkModel linkInfo = new LiveLinkModel();
            linkInfo.slot = grabMicMessage.slt;
            linkInfo.user = currentLinkUserModel;
            // Only slot and user are set on the new model. The detail view is then given whatever
            // the provider returns for that slot, and selectSlot hides that same detail view at
            // the end.
            linkModel.setLinkUser(linkInfo);
            controlView.showLinkUser(linkInfo);
            LinkContract.LinkDetailView detailView = getDetailView(grabMicMessage.slt);
            if (detailView != null) {
                detailView.setData(linkModel.getLinkUserAt(grabMicMessage.slt));
            }
            selectSlot(linkInfo.slot);
        }
    }

    @Override
    public void onStartMicMessage(StartMicMessage message) {
        if (linkModel != null && controlView != null && message != null) {
            // Stores the message first, then reads the slot's model back. It moves that user off
            // the control view and into the slot's receiver view, and enables its slots.
            linkModel.setStartMic(message);
            LiveLinkModel liveLinkModel = linkModel.getLinkUserAt(message.slt);
            controlView.hideLinkUser(liveLinkModel);
            LinkContract.LinkSlotView receiverView = getReceiverView(message.slt);
            receiverView.showSlotUser(liveLinkModel);
            receiverView.setSlotsEnabled(true);
        }
    }

    @Override
    public boolean isSpeaking() {
        return true;
    }

    @Override
    public void updateLinkUser(LiveLinkModel linkInfo) {
        super.updateLinkUser(linkInfo);
        if (linkInfo != null) {
            // setSlotCount and clearSlot run for every non-null model, but resetControl runs only
            // when LinkStateManager reports a matching link type.
            controlView.setSlotCount(linkInfo.slot);
            controlView.clearSlot(linkInfo.slot);
            if (LinkStateManager.getInstance().isLinkTypeMatch()) {
                controlView.resetControl();
            }
            if (linkModel != null) {
                linkModel.getLinkUserBySlot(linkInfo.slot);
            }
        }
    }
}
