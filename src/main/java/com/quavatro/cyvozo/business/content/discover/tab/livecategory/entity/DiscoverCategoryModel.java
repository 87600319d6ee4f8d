/*
 * Gson-mapped model for one discover category row: a title, a description, a type code, a tab key
 * and a list of live entries, plus a row position.
 */
package com.quavatro.cyvozo.business.content.discover.tab.livecategory.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

public class DiscoverCategoryModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("description")
    public String description;
    @SerializedName("type")
    public int type;
    @SerializedName("title")
    public String title;
    @SerializedName("tab_key")
    public String tab_key;
    @SerializedName("lives")
    public ArrayList<LiveModel> lives;
    public int position;
}
