/*
 * Adds a version number and a list of SlotInfo entries to SioMessage. Each entry pairs a slot
 * number with a user id.
 */
package com.quavatro.cyvozo.business.audio.link.msg;

import com.quavatro.cyvozo.business.room.link.msg.SioMessage;

import java.util.List;

public class AudioGrabMicMessage extends SioMessage {
    public List<SlotInfo> slts;
    public long version;

    public AudioGrabMicMessage(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public static class SlotInfo {
        public int slt;
        public int userid;
    }
}
