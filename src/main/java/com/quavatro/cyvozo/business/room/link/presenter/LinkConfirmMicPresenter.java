/*
 * Presenter for a user whose own link has been confirmed: it registers the other linked users'
 * slots, records its own link entry and starts pushing its stream. It relies on the inherited
 * linkModel, linkManager, controlView and sendingView, and null-checks each one here.
 * handleConfirmMic does nothing at all without linkModel.
 */
package com.quavatro.cyvozo.business.room.link.presenter;

import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.msg.ConfirmMicMessage;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.List;

public class LinkConfirmMicPresenter extends LinkPresenter {
    @Override
    public boolean isSpeaking() {
        // Always false for this presenter.
        return false;
    }

    @Override
    public void handleConfirmMic(String addr, ConfirmMicMessage msg, int currentSlt, boolean bFastServer) {
        if (linkModel == null) {
            return;
        }

        if (linkModel.getLinkUsers() != null) {
            //增加其他连麦用户
            List<LiveLinkModel> users = linkModel.getLinkUsers();

            for (int x = 0; users != null && x < users.size(); ++x) {
                LiveLinkModel item = users.get(x);
                if (item != null) {
                    LinkStateManager.getInstance().setMineLinking(true);
                    // Skips the user's own slot and any slot that already has a receiver view, so
                    // repeated confirmations do not rebuild existing slots.
                    if (item.slot != currentSlt)
                        if (linkManager != null && getReceiverView(item.slot) == null) {
                            linkManager.onSlotUpdated(item, linkModel.getLiveModel());
                        }
                }
            }
        }

        LinkStateManager.getInstance().setMineLinking(true);
        // The own entry is built from the confirmation: currentSlt as the slot, addr as the
        // address, the current user, and msg.lk_id as the link id; msg must be non-null here.
        LiveLinkModel model = new LiveLinkModel();
        //添加自己的连麦信息
        model.slot = currentSlt;
        model.addr = addr;
        model.user = UserManager.getInstance().getCurrentUser();
        model.link_id = msg.lk_id;
        linkModel.setLinkUser(model);


        if (controlView != null) {
            controlView.showLinkUser(model);
        }

        if (sendingView != null) {
            sendingView.setSlot(currentSlt);
            sendingView.connect(addr, bFastServer);
        }
    }

    @Override
    public void sendSlotAnswer(int slot, int playModel, String streamUrl) {
        LinkContract.LinkSlotView receiverView = getReceiverView(slot);
        // Answers for a slot with no receiver view are dropped.
        if (receiverView != null) {
            receiverView.updateSlot(playModel, streamUrl);
        }
    }

    @Override
    public void onResume() {
        if (controlView != null) {
            controlView.refreshControl();
        }
    }

    @Override
    public void onHostChanged() {
        // The counterpart of onResume's refreshControl: the control view's showControl.
        if (controlView != null) {
            controlView.showControl();
        }
    }
}
