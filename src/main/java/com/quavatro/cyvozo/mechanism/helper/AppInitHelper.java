package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.mechanism.config.ConfigManager;

/**
 * AppHelper under the name the HTTP lifecycle uses.
 */
public final class AppInitHelper {
    private AppInitHelper() {
    }

    public static ConfigManager obtain() {
        return AppHelper.getConfigValue();
    }

    public static void init() {
        AppHelper.initConfig();
    }
}
