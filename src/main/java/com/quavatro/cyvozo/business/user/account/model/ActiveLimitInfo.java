package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The lowest level whose users may send a message, and the words shown for it.
 */
public class ActiveLimitInfo extends BaseModel {
    public int level;
    public String content;
}
