package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted when a room notice arrived.
 */
public class RoomNotifyEvent {
}
