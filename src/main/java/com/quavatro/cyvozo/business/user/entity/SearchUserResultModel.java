/*
 * Search reply bundling a total count with the matching user list and star list.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class SearchUserResultModel extends BaseModel {
    public int total;
    public ArrayList<RecommendUserModel> users;
    public ArrayList<StarModel> star_data;
}
