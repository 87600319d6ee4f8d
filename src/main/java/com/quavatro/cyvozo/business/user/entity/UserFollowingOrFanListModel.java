package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import java.util.ArrayList;

/**
 * A page of a follow or fan list.
 */
public class UserFollowingOrFanListModel extends BaseModel {
    public int total;
    public ArrayList<UserFollowingOrFanModel> users;
}
