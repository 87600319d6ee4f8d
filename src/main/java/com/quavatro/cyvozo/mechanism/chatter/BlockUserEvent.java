/*
 * Event carrying a message; RoomChatterView drops every listed line whose sender id equals that
 * message's uid.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.business.room.entity.PublicMessage;

public class BlockUserEvent {

    public PublicMessage message;

    public BlockUserEvent(PublicMessage message) {
        this.message = message;
    }
}
