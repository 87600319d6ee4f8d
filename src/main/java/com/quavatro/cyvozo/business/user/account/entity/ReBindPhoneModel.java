package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer of binding another phone.
 */
public class ReBindPhoneModel extends BaseModel {
}
