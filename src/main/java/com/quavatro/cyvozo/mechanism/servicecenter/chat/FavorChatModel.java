package com.quavatro.cyvozo.mechanism.servicecenter.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A gift message as the service center hands it between modules; the room copies it with
 * copyFrom.
 */
public class FavorChatModel implements Serializable {
    public String c;
    public boolean cl;
    public int id;
    public String name;
    public int num;
    public int repeat;
    public int res_id;
    @SerializedName("sub_res")
    public SubResModel subResModel = new SubResModel();
}
