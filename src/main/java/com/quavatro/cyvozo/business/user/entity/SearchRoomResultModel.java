package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import java.util.ArrayList;

/**
 * Answer of the room search.
 */
public class SearchRoomResultModel extends BaseModel {
    public ArrayList<SearchRoomModel> data;
}
