/*
 * Reports playback stop and errors; the music activity implements both as no-ops.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.listener;

public interface MusicErrorListener {
    void onPlaybackStopped();

    void onPlaybackError(String msg);
}
