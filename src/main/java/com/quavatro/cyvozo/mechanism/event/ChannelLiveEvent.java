/*
 * Pairs an int channel id with a LiveModel in two public fields set by the constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class ChannelLiveEvent{
	
	public int channelId;
	public LiveModel liveModel;

	public ChannelLiveEvent(int channel_id,LiveModel live){
		this.channelId = channel_id;
		this.liveModel = live;
	}
}
