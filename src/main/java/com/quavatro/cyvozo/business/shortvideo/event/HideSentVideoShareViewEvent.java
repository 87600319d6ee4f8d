package com.quavatro.cyvozo.business.shortvideo.event;

/**
 * 隐藏视频发送成功时候的视频分享界面
 *
 */
public class HideSentVideoShareViewEvent {
}
