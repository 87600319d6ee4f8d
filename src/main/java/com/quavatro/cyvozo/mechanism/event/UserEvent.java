package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * 用户事件
 */
public class UserEvent {

    public UserEvent(UserModel userModel) {
        this.user = userModel;
    }

    public UserModel user;
    /**
     * The constructor sets only user; pending and ready both start false.
     */
    public boolean pending = false;
    public boolean ready = false;

}
