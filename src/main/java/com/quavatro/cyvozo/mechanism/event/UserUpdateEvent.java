package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted when the logged-in user's info changed.
 */
public class UserUpdateEvent {
}
