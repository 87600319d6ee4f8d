package com.quavatro.cyvozo.business.user.blacklist.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The black list relation with a user.
 */
public class BlackUserEntry extends BaseModel {
    /** "blacklist" when blocked */
    public String relation;
    public int state;
}
