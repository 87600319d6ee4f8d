package com.quavatro.cyvozo.mechanism.servicecenter.room;

/**
 * What other modules may ask about the room being watched; RoomModule registers RoomManager.
 */
public interface RoomInfoProvider {
    /**
     * The id of the current room's creator.
     */
    int getCurrentCreatorId();
}
