package com.quavatro.cyvozo.business.shortvideo.event;

/**
 * 用于提示当前滤镜的事件
 */
public class ShowCurrentFilterTipEvent {
}
