package com.quavatro.cyvozo.business.audio.playlist.event;

/**
 * Asks the room to show the music panel.
 */
public class ShowMusicEvent {
}
