package com.quavatro.cyvozo.user.account.contribution.list;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Holds a url and a cover string plus the ints w and h, extending BaseModel.
 */
public class FeedShowModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    public String url;
    public int w;
    public int h;
    public String cover;
}
