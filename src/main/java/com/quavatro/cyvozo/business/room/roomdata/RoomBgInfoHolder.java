/*
 * Pairs a room's live id with its background info in two final fields that only the constructor
 * sets.
 */
package com.quavatro.cyvozo.business.room.roomdata;

import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;

public class RoomBgInfoHolder {
    public final String liveId;
    public final RoomBgInfo bgInfo;

    public RoomBgInfoHolder(String liveid, RoomBgInfo bgInfo) {
        liveId = liveid;
        this.bgInfo = bgInfo;
    }
}
