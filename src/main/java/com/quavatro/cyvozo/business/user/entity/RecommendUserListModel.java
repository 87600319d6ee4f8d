/*
 * Holds recommended users, each with relation, live room and recommendation reason.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import java.util.ArrayList;

/**
 * A list of recommended users.
 */
public class RecommendUserListModel extends BaseModel {
    public ArrayList<RecommendUserModel> users;
}
