/*
 * Holds a single ZegoLiveRoom, created with the instance on first getInstance, together with the
 * app id and sign key used to set it up. initSDK fills in the credentials, and releaseSDK resets
 * the SDK's static settings before uninitializing that room.
 */
package com.quavatro.meelivevideo.zego;

import com.zego.zegoliveroom.ZegoLiveRoom;

public class ZegoSaber {

    private static ZegoSaber mInstance;
    private ZegoLiveRoom mZegoLiveRoom;

    private long mAppID;
    private byte[] mSignKey;

    private ZegoSaber(){
        mAppID = 0;
        mSignKey = null;
        mZegoLiveRoom = new ZegoLiveRoom();
    }

    public static ZegoSaber getInstance() {
        if (mInstance == null) {
            synchronized (ZegoSaber.class) {
                if (mInstance == null) {
                    mInstance = new ZegoSaber();
                }
            }
        }
        return mInstance;
    }

    public void initSDK() {
        mAppID = 123456789L;

        // 申请 SignKey 密钥
        mSignKey = ZegoAppHelper.requestSignKey(mAppID);

        init(mAppID, mSignKey);
    }

    private void init(long appID, byte[] signKey) {
        if (mAppID <= 0) {
        }
    }

    public ZegoLiveRoom getZegoLiveRoom() {
        return mZegoLiveRoom;
    }

    public void releaseSDK() {
        // 重置测试环境、滤镜和渲染
        ZegoLiveRoom.setTestEnv(false);
        ZegoLiveRoom.enableExternalRender(false);
        ZegoLiveRoom.setVideoCaptureFactory(null);
        ZegoLiveRoom.setVideoFilterFactory(null);

        // The instance and its room are kept after this, so getZegoLiveRoom still returns the
        // uninitialized room.
        mZegoLiveRoom.unInitSDK();
    }
}
