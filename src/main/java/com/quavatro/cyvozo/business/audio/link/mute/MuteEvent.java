/*
 * Event carrying a mute flag; the apply dialog reads 0 as unmuted and any other value as muted.
 */
package com.quavatro.cyvozo.business.audio.link.mute;

public class MuteEvent {
    public int mute;

    public MuteEvent(int mute) {
        this.mute = mute;
    }
}
