package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.mechanism.config.AppConfig;

/**
 * Marks that the app went through its launcher, so screens opened from outside know it started.
 */
public final class StartupHelper {
    private StartupHelper() {
    }

    public static void init() {
        AppConfig.startupFlag.set(true);
    }
}
