package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.UserModel;


/**
 * A user entering the room and the line the chat shows for it.
 */
public class UserEnterRoomModel {

    public UserModel user;
    public String content;
}
