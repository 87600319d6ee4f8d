// Stand-in for the Meishe video editing SDK (com.meicam.sdk), which no registry serves: only the
// members the project calls. It keeps the timeline model (tracks, clips, trims, speeds, volumes,
// effects) and answers playback through the callbacks; nothing is decoded, drawn or encoded.
package com.meicam.sdk;

/** A clip of a track; times in microseconds. Its length on the timeline is its trimmed length over its speed. */
public class NvsClip {
    private final String mFilePath;
    final long mFileDuration;
    long mTrimIn;
    long mTrimOut;
    long mInPoint;
    double mSpeed = 1.0;
    private NvsVolume mVolume = new NvsVolume(1f, 1f);

    NvsClip(String filePath, long fileDuration) {
        mFilePath = filePath;
        mFileDuration = fileDuration;
        mTrimOut = fileDuration;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public long getTrimIn() {
        return mTrimIn;
    }

    public long getTrimOut() {
        return mTrimOut;
    }

    public long getInPoint() {
        return mInPoint;
    }

    public long getOutPoint() {
        return mInPoint + getTimelineLength();
    }

    long getTimelineLength() {
        return (long) ((mTrimOut - mTrimIn) / mSpeed);
    }

    public long changeTrimInPoint(long trimIn, boolean affectSibling) {
        mTrimIn = Math.max(0, Math.min(trimIn, mTrimOut));
        return mTrimIn;
    }

    public long changeTrimOutPoint(long trimOut, boolean affectSibling) {
        long limit = mFileDuration > 0 ? mFileDuration : trimOut;
        mTrimOut = Math.max(mTrimIn, Math.min(trimOut, limit));
        return mTrimOut;
    }

    public void setVolumeGain(float left, float right) {
        mVolume = new NvsVolume(left, right);
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(mVolume.leftVolume, mVolume.rightVolume);
    }
}
