/*
 * Gson model for one blacklist status, read from the JSON key "stat".
 */
package com.quavatro.cyvozo.business.user.blacklist.model;

import com.google.gson.annotations.SerializedName;

public class BlackUserState {

    @SerializedName("stat")
    public String stat;

}
