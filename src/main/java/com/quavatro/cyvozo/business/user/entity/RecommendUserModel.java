package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * A user found by search or recommended, with the room they are live in.
 */
public class RecommendUserModel extends BaseModel {
    public UserModel user;
    public String relation;
    public String live_id;
    public String live_type;
    /** why the user is recommended */
    public String reason;
}
