package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The phone number bound to the account, when it may be changed.
 */
public class CanUpdatePhoneModel extends BaseModel {
    public String country_code;
    public String phone;
}
