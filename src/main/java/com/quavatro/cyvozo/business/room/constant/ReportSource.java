package com.quavatro.cyvozo.business.room.constant;

/**
 * Where a report was made from, as the report request names it.
 */
public enum ReportSource {
    UNKNOWN("unknown"),
    ROOM("room"),
    MESSAGE("message"),
    USER_PROFILE("user_profile");

    private final String source;

    ReportSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
