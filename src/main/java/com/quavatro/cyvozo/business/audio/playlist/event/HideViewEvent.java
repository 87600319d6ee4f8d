package com.quavatro.cyvozo.business.audio.playlist.event;

/**
 * Asks the room to hide the music and sound panels.
 */
public class HideViewEvent {
}
