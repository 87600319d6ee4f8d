/*
 * Event carrying a single user id as an int.
 */
package com.quavatro.cyvozo.business.room.roomhavefun.event;

public class UidEvent {

    public int uid;

    public UidEvent(int uid) {
        this.uid = uid;
    }
}
