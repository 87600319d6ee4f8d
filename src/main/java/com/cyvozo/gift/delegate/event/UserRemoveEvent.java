package com.cyvozo.gift.delegate.event;

/**
 * A user left the room: the gift containers drop the user's queued gifts. user is the user id.
 */
public class UserRemoveEvent {
    public int user;

    public UserRemoveEvent(int user) {
        this.user = user;
    }
}
