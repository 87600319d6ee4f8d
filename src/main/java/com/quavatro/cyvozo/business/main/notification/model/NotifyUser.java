/*
 * Pairs a followed user with their live-notification switch, read from the server and changed
 * locally by setSwitch.
 */
package com.quavatro.cyvozo.business.main.notification.model;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;

/**
 * A followed user and whether their live notifications are on (switch == 1).
 */
public class NotifyUser implements Serializable {
    private UserModel user;
    /**
     * switch is a Java keyword, so the field has another name and Gson maps the JSON key to it.
     */
    @com.google.gson.annotations.SerializedName("switch")
    private int switchValue;

    public UserModel getUser() {
        return user;
    }

    public int getSwitch() {
        return switchValue;
    }

    public void setSwitch(int switchValue) {
        this.switchValue = switchValue;
    }
}
