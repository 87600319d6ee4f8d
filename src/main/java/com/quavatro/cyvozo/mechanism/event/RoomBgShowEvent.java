/*
 * Wraps the RoomBgInfo given at construction in a public bgInfo field.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;

public class RoomBgShowEvent {
    public RoomBgShowEvent(RoomBgInfo roomBgInfo) {
        this.bgInfo = roomBgInfo;
    }

    public RoomBgInfo bgInfo;
}
