/*
 * One room found by search: its id, name, creator, number of users online and show_id.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * A room found by search.
 */
public class SearchRoomModel extends BaseModel {
    public String id;
    public String name;
    public UserModel creator;
    public int online_users;
    public String show_id;
}
