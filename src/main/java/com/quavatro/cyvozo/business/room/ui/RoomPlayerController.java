package com.quavatro.cyvozo.business.room.ui;

import android.view.TextureView;

import com.quavatro.cyvozo.business.room.ui.fragment.LiveRoomView;
import com.quavatro.cyvozo.business.room.widget.RoomSurfaceControlLayout;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.meelivevideo.VideoPlayer;

/**
 * Declares the calls a live room uses to drive video playback. They cover foreground and
 * background changes, the live model, the texture view and control layout, and mute and pause
 * state. They also cover sizing, display mode, audio-only and full screen, start, stop, reset and
 * release.
 */
public interface RoomPlayerController {
    void onEnterForeground();

    void onEnterBackground();

    void setControlLayout(RoomSurfaceControlLayout videoControlLayout);

    void setLiveModel(LiveModel liveModel);

    void refresh();

    void setTextureView(TextureView textureView);

    void setMuted(boolean mute);

    void reset();

    void start2();

    void stop();

    void release();

    /**
     * Exposes the underlying VideoPlayer, so callers can reach the player beyond these methods.
     */
    VideoPlayer getVideoPlayer();

    void setVideoSize(int videoWidth, int videoHeight);

    void setDisplayMode(int mode);

    void setPaused(boolean paused);

    void setAudioOnly(boolean b);

    /**
     * Wires the room view back to the controller as its listener.
     */
    void setFragmentListener(LiveRoomView listener);

    void setFullScreen(boolean fullScreen);
}
