/*
 * Event that carries a public message, a follow flag, or both; its fields are public and can be
 * changed after construction.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.business.room.entity.PublicMessage;

public class MessageFollowEvent {

    public PublicMessage message;
    /**
     * Stays false when only a message is given.
     */
    public boolean follow = false;

    public MessageFollowEvent(PublicMessage message) {
       this.message=message;
    }

    /**
     * The message stays null with this constructor.
     */
    public MessageFollowEvent(boolean follow) {
        this.follow=follow;
    }
    public MessageFollowEvent(PublicMessage message,boolean status) {
        this.message = message;
        this.follow=status;
    }
}
