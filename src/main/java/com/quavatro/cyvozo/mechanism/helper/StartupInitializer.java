package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.mechanism.track.Trackers;

/**
 * What every process needs as soon as it is attached: the tracking session.
 */
public final class StartupInitializer {
    private StartupInitializer() {
    }

    public static void init() {
        Trackers.init();
    }
}
