package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;


/**
 * A live on the play list of a channel: a live (id, creator...) with its place in the play list.
 */
public class ChannelLiveModel extends LiveModel {

    public int live_status;
    public long start_at;
}
