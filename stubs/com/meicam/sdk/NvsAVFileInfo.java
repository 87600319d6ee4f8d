// Stand-in for the Meishe video editing SDK (com.meicam.sdk), which no registry serves: only the
// members the project calls. It keeps the timeline model (tracks, clips, trims, speeds, volumes,
// effects) and answers playback through the callbacks; nothing is decoded, drawn or encoded.
package com.meicam.sdk;

public class NvsAVFileInfo {
    private final int mVideoStreams;
    private final int mRotation;
    private final long mDuration;

    NvsAVFileInfo(int videoStreams, int rotation, long duration) {
        mVideoStreams = videoStreams;
        mRotation = rotation;
        mDuration = duration;
    }

    public int getVideoStreamCount() {
        return mVideoStreams;
    }

    /** 0, 1, 2, 3 for 0, 90, 180, 270 degrees. */
    public int getVideoStreamRotation(int streamIndex) {
        return mRotation;
    }

    public long getDuration() {
        return mDuration;
    }
}
