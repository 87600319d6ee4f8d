/*
 * A lazily built singleton: the volatile field and the second null check under the lock let
 * threads racing on the first getInstance end up sharing one manager, and so one agent.
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

/**
 * Holds the one TrackAgent, a DefaultTrackAgent.
 */
public class TrackAgentManager {

    private static volatile TrackAgentManager sInstance;

    private final TrackAgent trackAgent = new DefaultTrackAgent();

    private TrackAgentManager() {
    }

    public static TrackAgentManager getInstance() {
        if (sInstance == null) {
            synchronized (TrackAgentManager.class) {
                // Checked again inside the lock, since another thread may have built the manager
                // while this one waited.
                if (sInstance == null) {
                    sInstance = new TrackAgentManager();
                }
            }
        }
        return sInstance;
    }

    public TrackAgent getAgent() {
        return trackAgent;
    }
}
