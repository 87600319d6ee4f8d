/*
 * Holds the gid value that Gson reads from the login reply's JSON.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.login;

import com.google.gson.annotations.SerializedName;

public class LoginResult {
    @SerializedName("gid")
    public String gid;
}
