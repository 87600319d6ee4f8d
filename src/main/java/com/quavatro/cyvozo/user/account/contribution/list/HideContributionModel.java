package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer of hiding (or showing) the user's own place on a contributor list: the state it now has.
 */
public class HideContributionModel extends BaseModel {
    private int status;

    public int getStatus() {
        return status;
    }
}
