/*
 * Plain holder: the full constructor sets all three public fields, or a poster uses the empty one
 * and sets them directly.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Asks the room to show a user's card.
 */
public class ShowUserInfoEvent {
    public UserModel userModel;
    public boolean hideReply;
    public boolean host;

    /**
     * Leaves userModel null and both flags false until set.
     */
    public ShowUserInfoEvent() {
    }

    public ShowUserInfoEvent(UserModel userModel, boolean hideReply, boolean host) {
        this.userModel = userModel;
        this.hideReply = hideReply;
        this.host = host;
    }
}
