package com.quavatro.cyvozo.business.room.ui.state;

/**
 * Tells the room page that its views changed from outside.
 */
public class RoomUiEvent {
}
