/*
 * Event with the playback flag; PlaylistController posts it with true after starting a song.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

/**
 * 播放状态
 */

public class PlayStateEvent {
    public boolean playing;

    public PlayStateEvent(boolean playing) {
        this.playing = playing;
    }
}
