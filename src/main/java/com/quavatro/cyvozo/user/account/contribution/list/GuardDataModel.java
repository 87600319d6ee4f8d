package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Wraps a single GuardModel in data, extending BaseModel.
 */
public class GuardDataModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    public GuardModel data;
}
