package com.quavatro.cyvozo.business.user.visitor.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer of the visitor login: the visitor's uid.
 */
public class VisitorEntity extends BaseModel {
    public int uid;
}
