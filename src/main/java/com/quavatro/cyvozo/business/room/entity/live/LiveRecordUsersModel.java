/*
 * Wraps participant users in one public list field, which stays null until something assigns it.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

public class LiveRecordUsersModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public ArrayList<UserModel> users; //participator
}
