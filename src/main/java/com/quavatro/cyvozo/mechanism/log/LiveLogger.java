package com.quavatro.cyvozo.mechanism.log;

/**
 * The create-room screen's live_start record: what the host chose (title, location, share, secret)
 * and whether the screen was closed.
 */
public final class LiveLogger {
    private LiveLogger() {
    }

    public static void sendCreateRoomAction(String liveId, String enter, int title, int isLoc, int isShare, int isSecret,
                                            int close, String liveType) {
        LiveTrackReporter.sendLiveStart(liveId, enter, title, isLoc, isShare, isSecret, close, liveType);
    }
}
