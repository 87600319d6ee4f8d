/*
 * Pairs a live id with a room name in two final fields set at construction.
 */
package com.quavatro.cyvozo.business.room.roomdata;

public class RoomNameInfo {
    public final String liveId;
    public final String name;

    public RoomNameInfo(String liveid, String name) {
        liveId = liveid;
        this.name = name;
    }
}
