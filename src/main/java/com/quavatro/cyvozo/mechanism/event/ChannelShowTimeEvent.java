/*
 * Pairs a channel id with a long show time in public, mutable fields.
 */
package com.quavatro.cyvozo.mechanism.event;

public class ChannelShowTimeEvent {
    public int channelId;
    public long showTime;

    public ChannelShowTimeEvent(int channelId, long showTime) {
        this.channelId = channelId;
        this.showTime = showTime;
    }
}
