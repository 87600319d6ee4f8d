/*
 * Holds one public on flag, false until a caller sets it.
 */
package com.quavatro.cyvozo.mechanism.event;

/**
 * 状态切换事件
 */
public class ToggleEvent {
    public boolean on;
}
