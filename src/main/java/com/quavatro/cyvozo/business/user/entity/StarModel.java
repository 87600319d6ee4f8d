package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchRecordModel;

import java.util.ArrayList;

/**
 * A star card of the search result: the user and their records.
 */
public class StarModel extends BaseModel {
    /** 1: found on this platform */
    public int show_type;
    public int uid;
    public RecommendUserModel user_info;
    public String background_image;
    public ArrayList<SearchRecordModel> records;
}
