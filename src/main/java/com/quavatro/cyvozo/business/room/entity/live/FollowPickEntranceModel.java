/*
 * BaseModel response holding, under data, a list of users, each with a portrait string and an int
 * id.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class FollowPickEntranceModel extends BaseModel {

    public FollowPickEntranceData data;

    public static class FollowPickEntranceData {
        public List<PickEntranceUser> users;
    }

    public static class PickEntranceUser {
        public String portrait;
        public int id;
    }
}
