package com.quavatro.cyvozo.mechanism.servicecenter.user;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Gson fills relation from the JSON "relation" field. The constants are the expected values, and
 * NULL is the four-letter text "null", not a Java null reference.
 */
public class UserRelationModel extends BaseModel {
    public static final String BEFOLLOW = "befollow";
    public static final String FOLLOWING = "following";
    public static final String MUTUAL = "mutual";
    public static final String NULL = "null";
    public static final String SELF = "self";
    @SerializedName("relation")
    public String relation;
}
