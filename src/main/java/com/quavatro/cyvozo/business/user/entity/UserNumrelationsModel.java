package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Counts of a user's relations.
 */
public class UserNumrelationsModel extends BaseModel {
    public int num_followers;
    public int num_followings;
}
