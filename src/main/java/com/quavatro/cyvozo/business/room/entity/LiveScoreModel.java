/*
 * Score and level for a live room and user, plus a URL, each field bound by Gson to an identically
 * named JSON key.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LiveScoreModel extends BaseModel {
    @SerializedName("liveid")
    public String liveid;
    @SerializedName("score")
    public int score;
    @SerializedName("level")
    public int level;
    @SerializedName("url")
    public String url;
    @SerializedName("uid")
    public int uid;

}
