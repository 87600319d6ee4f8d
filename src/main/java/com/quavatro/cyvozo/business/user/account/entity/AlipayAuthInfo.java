/*
 * Holds the status, auth code and result code strings of an Alipay auth result.
 */
package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * What the Alipay auth returned.
 */
public class AlipayAuthInfo extends BaseModel {
    public String resultStatus;
    public String auth_code;
    public String result_code;
}
