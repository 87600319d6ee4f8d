package com.quavatro.cyvozo.user.account;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer of the account balance request.
 */
public class UserAccountResultModel extends BaseModel {
    public UserAccountModel account;
}
