package com.quavatro.cyvozo.mechanism.permission;

/**
 * A PermissionEvent under the name some screens post.
 */
public class NetworkStateEvent extends PermissionEvent {
    public NetworkStateEvent(int code) {
        super(code);
    }
}
