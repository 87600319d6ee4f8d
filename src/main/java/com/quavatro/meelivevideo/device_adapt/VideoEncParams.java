/*
 * Holds one set of video encoder settings. Every field is zero and the set is disabled until
 * setParam writes all the fields and marks it enabled.
 */
package com.quavatro.meelivevideo.device_adapt;

public class VideoEncParams extends OptParamBase {
    public int mWidth = 0;
    public int mHeight = 0;
    public int mFps = 0;


    public int mBitrate_kbps = 0;
    public int mIIntervalSec = 0;

    public int mBweInitBitRate = 0;
    public int mBweMinBitRate = 0;
    public int mBweMaxBitRate = 0;

    /**
     * Converts kbps with a factor of 1024, for example 800 becomes 819200. Values above 2097151
     * overflow int.
     */
    public int getBitrate() {
        return mBitrate_kbps * 1024;
    }

    public void setParam(int w, int h, int fps, int bitrateKbps, int iIntervalSec, int bweInitBitRate, int bweMinBitRate, int bweMaxBitRate) {
        // setParam marks the set enabled even when the values passed in are zero.
        setEnableStatus(true);
        mWidth = w;
        mHeight = h;
        mFps = fps;
        mBitrate_kbps = bitrateKbps;

        mIIntervalSec = iIntervalSec;

        mBweInitBitRate = bweInitBitRate;
        mBweMinBitRate = bweMinBitRate;
        mBweMaxBitRate = bweMaxBitRate;
    }
}
