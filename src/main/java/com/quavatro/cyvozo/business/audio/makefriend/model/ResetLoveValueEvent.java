package com.quavatro.cyvozo.business.audio.makefriend.model;

/**
 * Asks the room with liveId to reset the love value of the linked user uid.
 */
public class ResetLoveValueEvent {

    public final String liveId;
    public final int uid;

    public ResetLoveValueEvent(String liveId, int uid) {
        this.liveId = liveId;
        this.uid = uid;
    }
}
