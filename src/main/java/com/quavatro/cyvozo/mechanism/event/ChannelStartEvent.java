/*
 * Bundles a channel start's data: the channel id, a long start time, a tip text and the channel
 * name, all in public, mutable fields.
 */
package com.quavatro.cyvozo.mechanism.event;

public class ChannelStartEvent {
    public int channelId;
    public long startTime;
    public String startTip;
    public String channelName;

    public ChannelStartEvent(int channelId, long startTime, String startTip, String channelName) {
        this.channelId = channelId;
        this.startTime = startTime;
        this.startTip = startTip;
        this.channelName = channelName;
    }
}
