// Stand-in for the Zego live-room SDK (com.zego.*), which no registry serves: only the members the
// project calls. No network or media: calls answer at once on the caller's thread.
package com.zego.zegoavkit2.videofilter;

public abstract class ZegoVideoFilterFactory {
    protected abstract ZegoVideoFilter create();

    protected abstract void destroy(ZegoVideoFilter filter);
}
