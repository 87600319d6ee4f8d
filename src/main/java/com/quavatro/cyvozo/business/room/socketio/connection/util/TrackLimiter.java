package com.quavatro.cyvozo.business.room.socketio.connection.util;

import com.quavatro.cyvozo.mechanism.track.Trackers;

import java.util.concurrent.atomic.AtomicInteger;

public class TrackLimiter {

    /**
     * Process-wide counter that is never reset, so the limit covers the whole process lifetime.
     */
    private static final AtomicInteger count = new AtomicInteger(0);

    /**
     * Forwards the data to the tracker until the send counter passes 1000.
     *
     * @return whether the data was sent
     */
    public static boolean send(Object data) {
        // getAndIncrement gives each concurrent caller a distinct value; values 0 to 1000 send, so
        // 1001 calls go through.
        if (count.getAndIncrement() <= 1000) {
            Trackers.sendTrackData(data);
            return true;
        }

        return false;
    }
}
