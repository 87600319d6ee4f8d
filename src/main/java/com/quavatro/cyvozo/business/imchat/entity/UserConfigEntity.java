package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * The user's chat settings on the server.
 */
public class UserConfigEntity implements ProguardKeep {
    public ReciveRange receive_range;
    public RemindEntity remind;
}
