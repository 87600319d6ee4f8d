/*
 * Gson-mapped response holding the relation string that getUserRelation delivers for a user id.
 */
package com.quavatro.cyvozo.business.tab.livepreview.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserRelationModel extends BaseModel {
    @SerializedName("relation")
    public String relation;
}
