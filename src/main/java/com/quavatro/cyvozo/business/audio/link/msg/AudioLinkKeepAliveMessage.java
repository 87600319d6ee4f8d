/*
 * A SioMessage subclass whose errorAccured check reports an error only when errorCode equals 601.
 */
package com.quavatro.cyvozo.business.audio.link.msg;

import com.quavatro.cyvozo.business.room.link.msg.SioMessage;

public class AudioLinkKeepAliveMessage extends SioMessage {
    public AudioLinkKeepAliveMessage(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public AudioLinkKeepAliveMessage() {
    }

    public boolean errorAccured() {
        return this.errorCode == 601;
    }
}
