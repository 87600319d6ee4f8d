package com.quavatro.inke.base.track;

/**
 * Whether the app is active for the heartbeat: true while a tracking session is open, that is while
 * one of its pages is shown (see {@link SessionManager}).
 */
public final class HeartbeatState {

    private HeartbeatState() {
    }

    public static boolean isActive() {
        return SessionManager.isInSession();
    }
}
