package com.quavatro.cyvozo.business.user.search.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * A search term a user typed; rows of the searchhistory table.
 */
public class SearchHistoryModel extends BaseModel {
    public int uid;
    public String title;
    public long millisecond;
    public long otherId;
}
