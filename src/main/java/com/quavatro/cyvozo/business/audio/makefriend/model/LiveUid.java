/*
 * Plain holder pairing a live id string with an integer uid.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model;

public class LiveUid {

    public String liveId; //直播id
    public int uid;

    public LiveUid(String liveId, int uid) {
        this.liveId = liveId;
        this.uid = uid;
    }
}
