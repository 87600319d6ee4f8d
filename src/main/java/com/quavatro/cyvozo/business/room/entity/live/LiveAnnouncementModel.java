package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;

/**
 * The fixed serialVersionUID keeps serialized instances readable after compatible field changes.
 */
public class LiveAnnouncementModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public long announce_time;
    public int position;
    public String name;
    public String cover;
    public String pic;
    public UserModel creator;// 主播信息
    public String image;
    /** The room's title and its announcement, as the announcement call answers them. */
    public String title;
    public String announcement;
    /** The room's background, as the announcement call of an audio room answers it. */
    public RoomBgInfo bg;
}
