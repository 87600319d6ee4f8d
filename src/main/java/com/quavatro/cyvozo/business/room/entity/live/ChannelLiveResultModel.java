/*
 * BaseModel response carrying one int, audience_num, for a channel's live.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 频道直播信息返回信息
 */
public class ChannelLiveResultModel extends BaseModel {	
	public int	audience_num;
}
