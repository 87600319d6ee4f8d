package com.quavatro.cyvozo.mechanism.config;

/**
 * Whether a user session is going on: both flags drop when the user logs out.
 */
public final class SessionConfig {
    public static volatile boolean active = false;
    public static volatile boolean userSessionFlag = false;

    private SessionConfig() {
    }
}
