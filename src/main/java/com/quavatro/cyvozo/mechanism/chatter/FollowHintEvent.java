/*
 * Event that RoomChatterFooterView posts on click; the message-less constructor leaves message
 * null, and RoomChatterView's handler ignores such events.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.business.room.entity.PublicMessage;

public class FollowHintEvent {
    public PublicMessage message;
    public boolean isFollow = false;

    public FollowHintEvent(PublicMessage message, boolean isFollow) {
        this.message = message;
        this.isFollow = isFollow;
    }

    public FollowHintEvent(boolean isFollow) {
        this.isFollow = isFollow;
    }
}
