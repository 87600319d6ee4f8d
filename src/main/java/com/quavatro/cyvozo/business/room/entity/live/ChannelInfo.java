package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.UserModel;


/**
 * A channel: its name, background, hosting anchor, times and the count of lives waiting.
 */
public class ChannelInfo {

    public int channel_id;
    public String name;
    public String bg_image;
    public UserModel account_info;
    public long start_at;
    public long end_at;
    public int waiting_count;
}
