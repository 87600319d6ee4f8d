package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Pairs an int type code with a FeedShowModel payload in data.
 */
public class FeedModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    public int type;
    public FeedShowModel data;
}
