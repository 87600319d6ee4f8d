package com.quavatro.meelivevideo.zego;

import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;

public class ZegoKeeper {
    /**
     * 设置 Zego 的参数信息
     *
     * @param appId 申请从 Zego 申请获得的 appId
     * @param signKey 申请从 Zego 申请获得的 signKey
     */
    public static void setZegoAppInfo(long appId, byte[] signKey) {
        // Goes to the AUDIO_LIVE wrapper, creating it if absent. After releaseZegoSDK, this call
        // reaches a new instance.
        IZegoSaber zegoSaber = ZegoFactory.getZegoWrapper(ZegoFactory.AUDIO_LIVE);
        zegoSaber.setSDKInfo(appId, signKey);
    }

    /**
     * 释放相应的 Zego 功能库
     *
     */
    public static void releaseZegoSDK() {
        ZegoFactory.releaseInstance();
    }

    /**
     * 设置 Zego 的测试环境
     *
     * @param open 是否使用测试环境
     */
    public static void setZegoTestEnv(boolean open) {
        IZegoSaber zegoSaber = ZegoFactory.getZegoWrapper(ZegoFactory.AUDIO_LIVE);
        zegoSaber.setTestEnv(open);
    }
}
