package com.cyvozo.gift.fullscreen.state;

/**
 * Server setting for the pause between full-screen gifts: when enableFlag is above 0, gifts of
 * priority up to the threshold wait delaySeconds.
 */
public class DelayConfigEvent {
    public int enableFlag;
    public int delaySeconds;
    public int priority;
    public int delay;
    public int repeat;
    /** The room message's delays for Spine and face gifts ("spine", "face"). */
    public int spine;
    public int face;
}
