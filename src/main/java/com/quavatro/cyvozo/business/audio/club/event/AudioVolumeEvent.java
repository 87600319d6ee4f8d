/*
 * Event reporting a volume value for one linked user's AudioLinkInfo, with both fields fixed at
 * construction.
 */
package com.quavatro.cyvozo.business.audio.club.event;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

public class AudioVolumeEvent {
    public final AudioLinkInfo info;
    public final int volume;

    public AudioVolumeEvent(AudioLinkInfo info, int volume) {
        this.info = info;
        this.volume = volume;
    }
}
