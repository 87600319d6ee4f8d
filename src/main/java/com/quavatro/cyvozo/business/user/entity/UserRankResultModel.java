package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer of the user rank request.
 */
public class UserRankResultModel extends BaseModel {
    public Rank rank;

    public static class Rank extends BaseModel {
        public int level;
    }
}
