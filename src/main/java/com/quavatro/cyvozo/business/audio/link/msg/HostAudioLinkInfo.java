/*
 * Wraps a single club.msg AudioLinkInfo. The no-argument constructor leaves linkInfo null.
 */
package com.quavatro.cyvozo.business.audio.link.msg;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

/**
 * 主播连麦的数据
 */
public class HostAudioLinkInfo {
    public AudioLinkInfo linkInfo;

    public HostAudioLinkInfo() {
    }

    public HostAudioLinkInfo(AudioLinkInfo linkInfo) {
        this.linkInfo = linkInfo;
    }


}
