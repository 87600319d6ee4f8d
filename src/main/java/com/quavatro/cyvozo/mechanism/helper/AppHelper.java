package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.mechanism.config.ConfigManager;

/**
 * The app's config at start: getConfigValue hands out the ConfigManager, initConfig starts it
 * (its broadcast receiver and the client version check).
 */
public final class AppHelper {
    private AppHelper() {
    }

    public static ConfigManager getConfigValue() {
        return ConfigManager.getInstance();
    }

    public static void initConfig() {
        ConfigManager.getInstance().init();
    }
}
