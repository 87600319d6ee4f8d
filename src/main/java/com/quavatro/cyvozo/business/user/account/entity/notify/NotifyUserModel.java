package com.quavatro.cyvozo.business.user.account.entity.notify;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * A user whose live notice is on (stat 1) or off.
 */
public class NotifyUserModel extends BaseModel {
    public UserModel user;
    public int stat;
}
