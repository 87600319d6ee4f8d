package com.quavatro.cyvozo.business.user.blacklist.model;

/**
 * Posted when a user was put on the black list: success tells whether the request went through.
 */
public class BlackListEvent {
    private final boolean success;

    public BlackListEvent() {
        this(true);
    }

    public BlackListEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
