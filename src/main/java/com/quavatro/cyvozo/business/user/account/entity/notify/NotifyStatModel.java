/*
 * Holds the state of the live notice switch as an integer.
 */
package com.quavatro.cyvozo.business.user.account.entity.notify;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The live notice switch.
 */
public class NotifyStatModel extends BaseModel {
    public int stat;
}
