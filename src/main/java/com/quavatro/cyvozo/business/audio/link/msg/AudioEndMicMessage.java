/*
 * Adds a version to SioMessage. One constructor passes an error code and message to the base
 * class; the other leaves them at the base defaults.
 */
package com.quavatro.cyvozo.business.audio.link.msg;

import com.quavatro.cyvozo.business.room.link.msg.SioMessage;

public class AudioEndMicMessage extends SioMessage {
    public long version;

    public AudioEndMicMessage() {
    }

    public AudioEndMicMessage(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
