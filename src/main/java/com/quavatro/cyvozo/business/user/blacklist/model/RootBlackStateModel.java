/*
 * Gson response model that maps the JSON "user" array to BlackUserState entries. getUser returns
 * the stored list directly, and it stays null when the key is absent.
 */
package com.quavatro.cyvozo.business.user.blacklist.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class RootBlackStateModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("user")
    private List<BlackUserState> user;

    public List<BlackUserState> getUser() {
        return this.user;
    }

}
