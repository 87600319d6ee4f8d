/*
 * Socket message that adds an int applyStatus to the command and data handled by SioMessage.
 */
package com.quavatro.cyvozo.business.audio.club.entity;

import com.quavatro.cyvozo.business.room.link.msg.SioMessage;

public class LinkApplyMessage extends SioMessage {
    public int applyStatus;

    public LinkApplyMessage(int cmd, String data) {
        super(cmd, data);
    }
}
