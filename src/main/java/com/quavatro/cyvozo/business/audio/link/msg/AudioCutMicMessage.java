/*
 * Extends SioMessage with a single added field, a version number.
 */
package com.quavatro.cyvozo.business.audio.link.msg;

import com.quavatro.cyvozo.business.room.link.msg.SioMessage;

public class AudioCutMicMessage extends SioMessage {
    public long version;
}
