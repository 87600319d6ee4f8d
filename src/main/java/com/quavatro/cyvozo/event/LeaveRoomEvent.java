package com.quavatro.cyvozo.event;

/**
 * Asks the room on screen to leave.
 */
public class LeaveRoomEvent {
}
