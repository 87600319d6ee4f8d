package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Has the same shape as UserDayAccountInOutModel: BaseModel plus one int inout field.
 */
public class UserWeekAccountInOutModel  extends BaseModel{

    private static final long serialVersionUID = 1L;
    public int inout;
}
