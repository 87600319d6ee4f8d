/*
 * Plain data holder for a room-entry message; its fields are public, and getUser returns the u
 * field unchanged.
 */
package com.quavatro.cyvozo.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class EnterRoomMessage implements ProguardKeep{
    public UserModel u;

    public int[] glc;

    public String c;


    public UserModel getUser() {
        return u;
    }

    public static class ShitUserModel {
        int gd;
        String nic;
        int lvl;
    }
}
