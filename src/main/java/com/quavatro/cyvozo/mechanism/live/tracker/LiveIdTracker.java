package com.quavatro.cyvozo.mechanism.live.tracker;

/**
 * The id of the live room the user has just created, kept for the records sent while it runs.
 */
public final class LiveIdTracker {
    private static final LiveIdTracker INSTANCE = new LiveIdTracker();

    private volatile String liveId = "";

    private LiveIdTracker() {
    }

    public static LiveIdTracker getInstance() {
        return INSTANCE;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId == null ? "" : liveId;
    }

    public String getLiveId() {
        return liveId;
    }
}
