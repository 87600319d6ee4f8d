// Stand-in for the Zego live-room SDK (com.zego.*), which no registry serves: only the members the
// project calls. No network or media: calls answer at once on the caller's thread.
package com.zego.zegoliveroom.callback;

public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, com.zego.zegoliveroom.entity.ZegoStreamInfo[] streamList);
}
