package com.quavatro.cyvozo;

import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.smid.SmidManager;

/**
 * The device's identity as the app sends it (AppConfig.smid, which DeviceHelper reads). SmidManager
 * tells it each time a smid is saved, whichever path found it, so the app's id follows the saved one.
 */
public final class DeviceIdentity {

    private DeviceIdentity() {
    }

    public static void onSmidSaved() {
        String saved = SmidManager.getStoredSmid();
        // An empty save leaves the id that the app already holds.
        if (saved != null && !saved.isEmpty()) {
            AppConfig.smid = saved;
        }
    }
}
