/*
 * Holds the blocked users of one black list page as parsed user models.
 */
package com.quavatro.cyvozo.business.user.blacklist.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import java.util.List;
import java.util.ArrayList;

/**
 * A page of the black list.
 */
public class BlackListModel extends BaseModel {
    public ArrayList<UserModel> users;

    /**
     * Hands out the users field itself, so changes to it show in the model.
     */
    public List<UserModel> getUser() {
        return users;
    }
}
