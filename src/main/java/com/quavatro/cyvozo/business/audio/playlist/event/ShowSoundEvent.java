package com.quavatro.cyvozo.business.audio.playlist.event;

/**
 * Asks the room to show the sound panel.
 */
public class ShowSoundEvent {
}
