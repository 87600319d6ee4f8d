/*
 * Carries one requested room-lock action, which is lock, unlock, change or unknown, in a final
 * field.
 */
package com.quavatro.cyvozo.business.audio.event;

public class LockRoomRequestEvent {
    public final Type type;

    public LockRoomRequestEvent(Type type) {
        this.type = type;
    }

    public enum Type {
        LOCK, UNLOCK, CHANGE, UNKNOWN
    }
}
