package com.quavatro.cyvozo.mechanism.permission;

/**
 * PermissionHelper under the name some screens use.
 */
public class PermissionUtils extends PermissionHelper {

    /** Talking in a club room: the microphone. */
    public static final String[] REQUIRED_PERMISSION = RECORD_AUDIO;

    protected PermissionUtils() {
    }
}
