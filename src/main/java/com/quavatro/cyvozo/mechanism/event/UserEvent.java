package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * 用户事件
 */
public class UserEvent {

    public UserEvent(UserModel userModel) {
        this.user = userModel;
        this.userModel = userModel;
    }

    /**
     * The room's form: the user whose card opens, whether the card hides its reply button, and
     * whether the user is the room's host.
     */
    public UserEvent(UserModel userModel, boolean hideReply, boolean host) {
        this(userModel);
        this.hideReply = hideReply;
        this.pending = hideReply;
        this.host = host;
    }

    public UserModel user;
    public UserModel userModel;
    public boolean hideReply = false;
    public boolean host = false;
    /**
     * The constructor sets only user; pending and ready both start false.
     */
    public boolean pending = false;
    public boolean ready = false;

}
