/*
 * Event carrying a volume value for EventBus listeners.
 */
package com.quavatro.cyvozo.business.audio.playlist.event;

/**
 * 通知调节播放音量事件
 */

public class VolumeEvent {
    public int volume;

    public VolumeEvent(int volume) {
        this.volume = volume;
    }
}
