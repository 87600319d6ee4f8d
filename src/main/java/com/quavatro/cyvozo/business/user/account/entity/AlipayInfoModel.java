package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The signed auth info for Alipay.
 */
public class AlipayInfoModel extends BaseModel {
    public String data;
}
