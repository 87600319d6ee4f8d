/*
 * Playback control contract: it exposes the player and its manager, and lets callers start, pause
 * and release playback and set render, full-screen, mute and video modes.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;

public interface VideoController {
    VideoPlayer getVideoPlayer();

    VideoManager getVideoManager();

    void releasePlayback();

    void startPlayback();

    void pausePlayback();

    void setRenderMode(int mode);

    void setFullScreen(boolean fullScreen);

    void setMuted(boolean muted);

    void setVideoMode(int videoMode);
}
