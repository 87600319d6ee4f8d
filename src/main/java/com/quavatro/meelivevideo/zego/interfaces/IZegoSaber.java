/*
 * Groups the engine's setup (initSDK, SDK info, test environment), room login and logout, playing
 * and publishing streams, per-stream volume and sound level, the players' settings, listeners and
 * views, and release.
 */
package com.quavatro.meelivevideo.zego.interfaces;

import android.content.Context;
import android.view.Surface;

import com.quavatro.meelivevideo.VideoEvent;

/**
 * The link (mic/video link) engine as the players and the link screens use it; ZegoFactory hands
 * out one per broadcast type.
 */
public interface IZegoSaber {

    void initSDK(Context context, int appEnvId);

    void setSDKInfo(long appId, byte[] signKey);

    void setTestEnv(boolean testEnv);

    void doRealLogin(String roomId, String streamId, int role);

    void loginToLongTimeRoom(String roomId, String streamId, int role);

    void loginRoom(String roomId, String streamId, int role);

    void logoutRoom();

    void startPlay(String streamId);

    void stopPlay(String streamId);

    void stopLinkPlay();

    boolean isPlayingStream(String streamId);

    void startPublish(String streamId);

    void stopPublish();

    void setVolume(String streamId, int volume);

    int getSoundLevelOfStream(String streamId);

    void setOriginUrl(String url);

    void setAlScale(float scale);

    void setIsFastPull(boolean fastPull);

    void setPlayerEventCallback(VideoEvent.EventListener listener, String streamId);

    void setPlayViewFor(Surface surface, String slot, String streamId);

    String getUID();

    /**
     * In BaseLiveImpl this stops playing and publishing, logs out, cancels pending posts, drops
     * listeners and reporters and clears the initialized flag.
     */
    void release();
}
