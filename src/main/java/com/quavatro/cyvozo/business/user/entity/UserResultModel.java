package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Answer of the user info request: the user asked for.
 */
public class UserResultModel extends BaseModel {
    public UserModel user;
}
