package com.quavatro.cyvozo.business.room.entity.live;

import java.util.List;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * A channel and its play list.
 */
public class ChannelPlayModel extends BaseModel {

    public ChannelInfo channel;
    public List<ChannelLiveModel> live_list;
}
