package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted when a room was entered.
 */
public class EnterRoomEvent {
}
