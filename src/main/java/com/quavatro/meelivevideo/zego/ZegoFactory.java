/*
 * Returns one shared wrapper per broadcast type, creating each on first request under a lock on
 * its class, and drops both on release.
 */
package com.quavatro.meelivevideo.zego;

import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;

/**
 * 存储和创建所有用到的连麦实例
 * 工厂方法
 */
public class ZegoFactory {
    private static AudioLiveImpl mAudioLiveInstance;
    private static AVLiveImpl mAVLiveInstance;

    public static final int AUDIO_LIVE = -100;//无演有听直播
    public static final int AV_LIVE = -200;//有演有听直播

    /**
     * A type other than AV_LIVE or AUDIO_LIVE matches no case and returns null.
     */
    public static IZegoSaber getZegoWrapper(int broadcastType) {
        IZegoSaber zegoWrapper = null;
        switch (broadcastType) {
            case ZegoFactory.AV_LIVE:
                // The check is repeated inside the lock so that two threads which both saw null
                // create only one instance.
                if (mAVLiveInstance == null) {
                    synchronized (AVLiveImpl.class) {
                        if (mAVLiveInstance == null) {
                            mAVLiveInstance = new AVLiveImpl();
                        }
                    }
                }
                zegoWrapper = mAVLiveInstance;
                break;

            case ZegoFactory.AUDIO_LIVE:
                if (mAudioLiveInstance == null) {
                    synchronized (AudioLiveImpl.class) {
                        if (mAudioLiveInstance == null) {
                            mAudioLiveInstance = new AudioLiveImpl();
                        }
                    }
                }
                zegoWrapper = mAudioLiveInstance;
                break;
        }
        return zegoWrapper;
    }

    /**
     * Each instance is released and then set to null, so the next getZegoWrapper call builds a
     * fresh one.
     */
    public static void releaseInstance() {
        if (mAudioLiveInstance != null) {
            mAudioLiveInstance.release();
            mAudioLiveInstance = null;
        }
        if (mAVLiveInstance != null) {
            mAVLiveInstance.release();
            mAVLiveInstance = null;
        }
    }
}
