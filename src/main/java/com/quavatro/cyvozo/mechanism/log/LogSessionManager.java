package com.quavatro.cyvozo.mechanism.log;

/**
 * What one viewing session of the tracking records shares: the timestamp of the last live view
 * (sent again with the matching live_view_quit) and the hall tab being shown.
 */
public final class LogSessionManager {

    private static final LogSessionManager INSTANCE = new LogSessionManager();

    private volatile String timestamp = "";
    private volatile String tabKey = "";

    private LogSessionManager() {
    }

    public static LogSessionManager getInstance() {
        return INSTANCE;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp == null ? "" : timestamp;
    }

    public void saveTimestamp(String timestamp) {
        setTimestamp(timestamp);
    }

    public void onTabChanged(String tabKey) {
        this.tabKey = tabKey == null ? "" : tabKey;
    }

    public String getTabKey() {
        return tabKey;
    }
}
