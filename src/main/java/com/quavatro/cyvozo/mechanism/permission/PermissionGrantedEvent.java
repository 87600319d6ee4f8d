package com.quavatro.cyvozo.mechanism.permission;

/**
 * A PermissionEvent posted by the main screen with its request code.
 */
public class PermissionGrantedEvent extends PermissionEvent {
    public PermissionGrantedEvent(int requestCode) {
        super(requestCode);
    }
}
