/*
 * One preview entry as Gson maps it: the host and their user info, title, brief, appointment
 * count, start time, status, and the current user's appointment and ownership flags. Lists of
 * these arrive in LivePreviewListModel, and single entries are passed to appointPreview.
 */
package com.quavatro.cyvozo.business.tab.livepreview.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;

public class LivePreviewModel implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("preview_id")
    public int preview_id;
    @SerializedName("uid")
    public int uid;
    @SerializedName("title")
    public String title;
    @SerializedName("brief")
    public String brief;
    @SerializedName("viewers_appointed")
    public int viewers_appointed;
    /**
     * Seconds, not milliseconds: the DateUtil helpers multiply by 1000 before building dates.
     */
    @SerializedName("live_time")
    public long live_time;//时间戳 , 单位是秒
    @SerializedName("status")
    public int status;//预告状态
    @SerializedName("user_info")
    public UserModel user_info;
    @SerializedName("has_appointed")
    public boolean has_appointed;//是否预约提醒
    @SerializedName("self_preview")
    public boolean self_preview;//是否自己的直播
}
