package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer of the voice code request.
 */
public class PhoneVoiceCodeModel extends BaseModel {
    public String request_id;
}
