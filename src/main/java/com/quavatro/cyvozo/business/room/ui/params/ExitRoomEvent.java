package com.quavatro.cyvozo.business.room.ui.params;

/**
 * Asks the room that is open to exit.
 */
public class ExitRoomEvent {
}
