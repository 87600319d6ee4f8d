/*
 * Callbacks that AudienceLinkObserver adds to the shared LinkMicEventListener ones, called through
 * the listener it casts in setListener.
 */
package com.quavatro.cyvozo.business.room.link.observer;

import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.msg.ConfirmMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.link.msg.StartMicChangeMessage;

public interface AudienceLinkEventListener extends LinkMicEventListener {
    /**
     * linkSpeakGameEntity is null when the event carries no usable game_start.
     */
    void onConfirmMic(ConfirmMicMessage confirmMicMessage, LinkSpeakGameEntity linkSpeakGameEntity);

    void onInviteMic(InviteMicMessage inviteMicMessage);

    void onLinkApply(LinkApplyMessage linkApplyMessage);

    /**
     * errorCode is the "err" value, -1 when absent.
     */
    void onLinkError(int errorCode);

    void onStartMicChange(StartMicChangeMessage startMicChangeMessage);
}
