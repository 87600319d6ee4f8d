/*
 * Adds the current link list and a version number to ConfirmMicMessage. The list entries use the
 * club.msg AudioLinkInfo type, not the class declared in this package.
 */
package com.quavatro.cyvozo.business.audio.link.msg;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

import com.quavatro.cyvozo.business.room.link.msg.ConfirmMicMessage;

import java.util.List;

public class AudioConfirmMicMessage extends ConfirmMicMessage {
    public List<AudioLinkInfo> link_users;
    public long version;

    public AudioConfirmMicMessage(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
