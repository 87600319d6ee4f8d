/*
 * Event pairing an AudioLinkInfo with an int position, both final and set once by the constructor.
 */
package com.quavatro.cyvozo.business.audio.club.event;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

public class AudioLinkPositionEvent {
    public final AudioLinkInfo info;
    public final int position;

    public AudioLinkPositionEvent(AudioLinkInfo info, int position) {
        this.info = info;
        this.position = position;
    }
}
