/*
 * Holds the latest mic-link invitation and answers questions about it until the user accepts or
 * reset clears it. setInviteMicMessage stores the message and raises the invited flag. The slot,
 * address and validity getters read from that stored message, and return -1, null or false when no
 * message is held. acceptInvite lowers the flag and reports an "agree" status change through the
 * shared AudioLinkSender callback. That report carries the invited slot, plus the stream address
 * and version taken from AudioUserLinkMicManager.
 */
package com.quavatro.cyvozo.business.audio.link.invite;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.audio.link.AudioLinkCallback;
import com.quavatro.cyvozo.business.audio.link.AudioLinkSender;
import com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;

/**
 * 处理连麦邀请消息的presenter
 */
public class AudioLinkInvitePresenter {

    private InviteMicMessage inviteMicMessage;
    private AudioLinkCallback linkManager = AudioLinkSender.getInstance();
    private boolean invited = false;

    public void setInviteMicMessage(InviteMicMessage msg) {
        this.inviteMicMessage = msg;
        invited = true;
    }

    public boolean isInvited() {
        return invited;
    }

    public void reset() {
        invited = false;
        inviteMicMessage = null;
    }

    /**
     * 获得连麦麦位
     */
    public int getLinkSlot() {
        // A missing message and a slot of -1 inside the message both give -1, and both write an
        // error record.
        int slot = (inviteMicMessage == null) ? -1 : inviteMicMessage.slt;
        if (slot == -1) {
            Logger.errorRecord(true, "AudioLinkInvitePresenter.getLinkSlot() slot == -1, inviteMicMessage=%s", (inviteMicMessage == null) ? "null" : inviteMicMessage);
        }
        return slot;
    }

    public int getLinkDisSlot() {
        int slot = (inviteMicMessage == null) ? -1 : inviteMicMessage.linkDisSlot;
        if (slot == -1) {
            Logger.errorRecord(true, "AudioLinkInvitePresenter.getLinkSlot() slot == -1, inviteMicMessage=%s", (inviteMicMessage == null) ? "null" : inviteMicMessage);
        }
        return slot;
    }

    public boolean isSlotValid() {
        int slot = getLinkSlot();
        // Only slots 0 through 3 are valid, so the -1 returned for a missing message fails the
        // check.
        return slot >= 0 && slot <= 3;
    }

    /**
     * 获得地址
     */
    public String getAddress() {
        return inviteMicMessage == null ? null : inviteMicMessage.adr;
    }

    /**
     * 用户确认上麦
     */
    public void acceptInvite(String frid) {
        // With no stored message nothing is sent, and the invited flag keeps its current value.
        if (this.inviteMicMessage != null) {
            invited = false;
            linkManager.onLinkStatusChanged(
                    "agree",
                    inviteMicMessage.slt,
                    AudioUserLinkMicManager.getInstance().getStreamAddr(),
                    0,
                    AudioUserLinkMicManager.getInstance().getVersion(),
                    frid);
        }
    }
}
