/*
 * Event asking playback to stop; hideView is set only by the two-argument constructor.
 */
package com.quavatro.cyvozo.business.audio.playlist.event;

/**
 * 通知关闭音频播放事件
 */

public class MuteEvent {
    public boolean mute = false;

    public boolean hideView = false;

    public MuteEvent(boolean mute) {
        this.mute = mute;
    }

    public MuteEvent(boolean mute, boolean hideView) {
        this.mute = mute;
        this.hideView = hideView;
    }
}
