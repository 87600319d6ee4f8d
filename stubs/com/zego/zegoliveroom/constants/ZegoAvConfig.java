// Stand-in for the Zego live-room SDK (com.zego.*), which no registry serves: only the members the
// project calls. No network or media: calls answer at once on the caller's thread.
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {
    private int mLevel;
    private int mBitrate;
    private int mFps;
    private int mCaptureWidth;
    private int mCaptureHeight;
    private int mEncodeWidth;
    private int mEncodeHeight;

    public ZegoAvConfig(int level) {
        mLevel = level;
    }

    public void setVideoBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public void setVideoFPS(int fps) {
        mFps = fps;
    }

    public void setVideoCaptureResolution(int width, int height) {
        mCaptureWidth = width;
        mCaptureHeight = height;
    }

    public void setVideoEncodeResolution(int width, int height) {
        mEncodeWidth = width;
        mEncodeHeight = height;
    }

    public int getVideoBitrate() {
        return mBitrate;
    }

    public int getVideoFPS() {
        return mFps;
    }
}
