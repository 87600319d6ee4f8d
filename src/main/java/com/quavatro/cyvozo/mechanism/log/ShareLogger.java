package com.quavatro.cyvozo.mechanism.log;

/**
 * ShareTracker's share result record under the name the create-room screen uses.
 */
public final class ShareLogger {
    private ShareLogger() {
    }

    public static void sendShareResult(String liveId, int uid, String platform, String status, String errmsg, String role) {
        ShareTracker.trackShareResult(liveId, uid, platform, status, errmsg, role);
    }
}
