package com.quavatro.cyvozo.mechanism.permission;

/**
 * Posted on the EventBus when a permission request ends with the permissions granted; carries the
 * request's code (read as code or type).
 */
public class PermissionEvent {
    public final int code;
    public final int type;

    public PermissionEvent(int code) {
        this.code = code;
        this.type = code;
    }
}
