package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Extends BaseModel with one inout field that holds a UserAccountInOutModel of gold and point.
 */
public class UserAccountInOutResultModel extends BaseModel{
  private static final long serialVersionUID = 1L;

    public UserAccountInOutModel   inout;

}
