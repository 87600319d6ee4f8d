package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer of the short message code request.
 */
public class ShortCodeModel extends BaseModel {
    public String request_id;
}
