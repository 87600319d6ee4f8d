package com.quavatro.cyvozo.business.audio.playlist.event;

/**
 * Asks the playlist controller to play the next song by the play mode.
 */
public class PlayNextEvent {
}
