/*
 * Contract for pre-live data: locally stored first-live flags for video and audio, and server
 * calls that report back through a PreLiveModelImpl.Listener.
 */
package com.quavatro.cyvozo.prelive;

public interface PreLiveModel {
    /**
     * 清除 是否第一次直播的标志位
     */
    void clearFirstLive();
    /**
     * 清除 是否第一次语音直播的标志位
     */
    void clearAudioFirstLive();

    boolean isFirstLive();


    boolean isAudioFirstLive();


    void requestPreLive(final PreLiveModelImpl.Listener IHomeViewListener,String from);

    void createLive(final PreLiveModelImpl.Listener IHomeViewListener,String from);
}
