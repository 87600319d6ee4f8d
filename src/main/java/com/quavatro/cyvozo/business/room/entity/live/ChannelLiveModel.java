package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.UserModel;


/**
 * A live on the play list of a channel.
 */
public class ChannelLiveModel {

    public String id;
    public int live_status;
    public long start_at;
    public UserModel creator;
}
