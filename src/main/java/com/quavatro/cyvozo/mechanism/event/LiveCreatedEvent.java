package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * Posted when a live room was created or opened, with its channel and model.
 */
public class LiveCreatedEvent {
    public final int channelId;
    public final LiveModel liveModel;

    public LiveCreatedEvent(int channelId, LiveModel liveModel) {
        this.channelId = channelId;
        this.liveModel = liveModel;
    }
}
