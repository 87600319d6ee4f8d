package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.mechanism.config.AppConfig;

/**
 * The device's id as the app sends it: the device id service's smid when known, else the Android
 * id.
 */
public final class DeviceHelper {
    private DeviceHelper() {
    }

    public static String getDeviceId() {
        String smid = AppConfig.smid;
        return smid == null || smid.isEmpty() ? AppConfig.deviceId : smid;
    }
}
