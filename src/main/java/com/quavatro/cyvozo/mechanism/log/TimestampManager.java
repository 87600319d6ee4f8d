package com.quavatro.cyvozo.mechanism.log;

/**
 * The shared live view timestamp under the name the live trackers use: it is LogSessionManager's.
 */
public final class TimestampManager {
    private TimestampManager() {
    }

    public static LogSessionManager getInstance() {
        return LogSessionManager.getInstance();
    }
}
