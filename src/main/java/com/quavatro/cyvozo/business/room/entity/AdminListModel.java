package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The room admins and how many the creator may appoint.
 */
public class AdminListModel extends BaseModel {

    public int limit_count;
    public ArrayList<UserModel> manager;
}
