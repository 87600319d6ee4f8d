package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * One row of a follow or fan list: the user, the relation to them and the room they are live in.
 */
public class UserFollowingOrFanModel extends BaseModel {
    public UserModel user;

    /** following, befollow, mutual or null */
    public String relation;

    /** id of the room the user is live in, empty when not live */
    public String living_id;

    public String live_type;

    /** chosen in a pick list (not sent by the back end) */
    public transient boolean isSelected;
}
