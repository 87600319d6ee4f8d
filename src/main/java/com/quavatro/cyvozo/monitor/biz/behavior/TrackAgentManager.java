/*
 * Lazily created singleton that holds one TrackAgent, which is always the DefaultTrackAgent built
 * in its constructor.
 */
package com.quavatro.cyvozo.monitor.biz.behavior;

public class TrackAgentManager {

    private TrackAgent trackAgent = null;
    private static TrackAgentManager sInstance = null;

    private TrackAgentManager() {
        trackAgent = new DefaultTrackAgent();
    }

    public static TrackAgentManager getInstance() {
        if (sInstance == null) {
            synchronized (TrackAgentManager.class) {
                if (sInstance == null) {
                    sInstance = new TrackAgentManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * The class has no setter, so this returns the same agent for as long as the instance lives.
     */
    public synchronized TrackAgent getAgent() {
        return trackAgent;
    }

}
