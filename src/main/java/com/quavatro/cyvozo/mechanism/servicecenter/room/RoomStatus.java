package com.quavatro.cyvozo.mechanism.servicecenter.room;

/**
 * Reports whether the user is in a room and that room's creator id.
 */
public interface RoomStatus {
    int getCurrentCreatorId();

    boolean isInRoom();
}
