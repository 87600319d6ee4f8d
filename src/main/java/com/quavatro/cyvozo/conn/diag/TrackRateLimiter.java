/*
 * Counts every send attempt in one process-wide counter and passes data to Trackers only while the
 * count is under the cap.
 */
package com.quavatro.cyvozo.conn.diag;

import com.quavatro.cyvozo.mechanism.track.Trackers;

import java.util.concurrent.atomic.AtomicInteger;

public class TrackRateLimiter {

    private static final AtomicInteger trackCount = new AtomicInteger(0);

    public static boolean sendTrack(final Object data) {
        // Counts 0 to 1000 pass, so the first 1001 calls send and later ones return false.
        final boolean sendable = trackCount.getAndIncrement() <= 1000;
        if (sendable) {
            Trackers.sendTrackData(data);
        }
        return sendable;
    }
}
