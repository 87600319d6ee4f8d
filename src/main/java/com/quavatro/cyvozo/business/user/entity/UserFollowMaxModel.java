package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The most users one may follow.
 */
public class UserFollowMaxModel extends BaseModel {
    public int max;
}
