package com.quavatro.cyvozo.mechanism.permission;

/**
 * The permissions the app asks for when it starts.
 */
public class AppPermissions extends PermissionHelper {

    public static final String[] STARTUP_PERMISSIONS = BASE_PERMISSIONS;

    protected AppPermissions() {
    }
}
