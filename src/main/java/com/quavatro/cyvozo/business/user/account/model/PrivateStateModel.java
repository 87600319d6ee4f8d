/*
 * Holds the nearby visibility and activity state, read by Gson from the JSON keys is_visible,
 * is_active and active_limit.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class PrivateStateModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Read back as an int, although the setter sends it as a string.
     */
    @SerializedName("is_visible")
    public int visible;

    @SerializedName("is_active")
    public int active;

    @SerializedName("active_limit")
    public ActiveLimitInfo active_limit;

}
