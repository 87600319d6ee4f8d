package com.quavatro.cyvozo.mechanism.config;

/**
 * AppConfig's device values under the name the start-up uses.
 */
public class DeviceConfig extends AppConfig {
    private DeviceConfig() {
    }
}
