package com.cyvozo.gift.fullscreen.event;

/**
 * Server setting for how long a full-screen gift shows: when enable is above 0, it shows for
 * durationSeconds in rooms of creators up to creatorId.
 */
public class FullScreenConfigEvent {
    public int enable;
    public int durationSeconds;
    public int creatorId;
}
