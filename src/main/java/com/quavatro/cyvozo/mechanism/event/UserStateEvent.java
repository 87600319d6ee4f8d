/*
 * Pairs a boolean state with a UserModel, both fixed at construction and read through getters.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * 用户状态事件
 */
public class UserStateEvent {
    private boolean state;
    private UserModel user;
    public UserStateEvent(boolean state, UserModel user){
        this.state = state;
        this.user = user;
    }

    public boolean getState(){
        return this.state;
    }
    public UserModel getUser(){
        return this.user;
    }

    /**
     * Returns the same reference as getUser.
     */
    public UserModel getUserModel() {
        return getUser();
    }
}
