/*
 * Declares what a live room page must offer, on top of RoomFragmentView and the surface layout's
 * completion listener. It covers model updates, loading and mute state, a bound VideoPlayer,
 * player state and full-screen switching, and showing or hiding controls. It also covers screen
 * and video size queries, ad and pause checks, and sharing a recording. The player side talks back
 * through the nested callback interface.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

import android.app.Activity;

import com.quavatro.cyvozo.business.room.share.record.RecordShareEntity;
import com.quavatro.cyvozo.business.room.widget.RoomSurfaceControlLayout;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.meelivevideo.VideoPlayer;

public interface LiveRoomView extends RoomFragmentView, RoomSurfaceControlLayout.OnLayoutCompleteListener {

    void updateModel(LiveModel model);

    void setLoading(boolean isLoading);

    void setMuted(boolean isMuted);

    /**
     * Callback through which the page reports player state and URL changes and surface creation or
     * destruction, and reads the player's and video's widths and heights; sendGift2 receives one
     * of these.
     */
    interface LiveRoomViewPlayerCallback {
        void onStateChanged(boolean isWindowStartShow, int curr_video_width);

        void onUrlChanged(String url);

        int getPlayerWidth();

        int getVideoWidth();

        int getPlayerHeight();

        int getVideoHeightValue();

        void onSurfaceCreated();

        void onSurfaceDestroyed();
    }

    /**
     * bind player to fragment
     */
    void bindPlayer(VideoPlayer player);

    /**
     * The player was released: the page holds on to it no longer.
     */
    default void onPlayerReleased() {
        // Releasing the player binds null, so every bindPlayer implementation must accept a null
        // player as meaning that none is bound.
        bindPlayer(null);
    }

    void sendGift2(LiveRoomViewPlayerCallback callback);

    void setPlayerState(int playerState, boolean isWindowStartShow);

    void enterFullScreen();

    void exitFullScreen();

    void onModelChanged(LiveModel model);

    void setSoundEnabled(boolean isSetSoundEnabled);

    void showControls();

    void hideControls();

    int getScreenWidth();

    /**
     * @return is now full screen mode
     */
    boolean isLandscapeMode();

    boolean isPlayerPaused();

    boolean isPlayingAd();

    void shareRecord(Activity activity, LiveModel model, String text, String content, RecordShareEntity entity);

    /**
     * get video player height
     */
    int getVideoHeight();

    void onPlayerStart();

}
