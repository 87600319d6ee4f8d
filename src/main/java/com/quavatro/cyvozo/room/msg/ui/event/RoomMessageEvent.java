package com.quavatro.cyvozo.room.msg.ui.event;

/**
 * Asks the room to close the pop of a private message.
 */
public class RoomMessageEvent {
}
