/*
 * Carries the user record the server returns after an edit; getUser returns the public field as it
 * is.
 */
package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Answer of editing the user info.
 */
public class UserModifyResult extends BaseModel {
    public UserModel user;

    public UserModel getUser() {
        return user;
    }
}
