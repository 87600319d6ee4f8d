package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Whether a phone number is already bound to an account (the answer of the phone-bind check and
 * of the bind itself).
 */
public class IsPhoneBindModel extends BaseModel {
    public boolean bind;
}
