// Stand-in for the Zego live-room SDK (com.zego.*), which no registry serves: only the members the
// project calls. No network or media: calls answer at once on the caller's thread.
package com.zego.zegoliveroom.callback;

public interface IZegoAudioPrepCallback2 {
    com.zego.zegoliveroom.entity.ZegoAudioFrame onAudioPrep(com.zego.zegoliveroom.entity.ZegoAudioFrame frame);
}
