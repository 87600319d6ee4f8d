package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * A page of the users in a live room and how many there are in all.
 */
public class LiveUsersResultModel extends BaseModel {

    public int total;
    public ArrayList<UserModel> users;
}
