package com.quavatro.cyvozo.business.main.notification.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The answer to switching a user's live notifications on or off.
 */
public class SwitchNotify extends BaseModel {
    public boolean isSuccess;
}
