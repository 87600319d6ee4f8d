/*
 * Gson-mapped response whose "data" object holds an auth flag, a tips text and two URLs; isAuth()
 * turns the raw flag into a boolean.
 */
package com.quavatro.cyvozo.business.user.account.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class AuthInfoModel extends BaseModel {

    @SerializedName("data")
    public AuthData data;

    public static class AuthData {
        @SerializedName("is_auth")
        public int is_auth;

        @SerializedName("tips")
        public String tips;

        @SerializedName("auth_url")
        public String auth_url;

        @SerializedName("auth2_url")
        public String auth2_url;

        public boolean isAuth() {
            // Only the exact value 1 counts as authorized; 0, 2 or any other number gives false.
            return is_auth == 1;
        }
    }
}
