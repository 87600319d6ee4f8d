package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer of the voice code request: the request id the code is checked under, or bind when the
 * phone is already bound to another account (error_msg then says so).
 */
public class PhoneVoiceCodeModel extends BaseModel {
    public String request_id;
    public boolean bind;
}
