// Stand-in for the Meishe video editing SDK (com.meicam.sdk), which no registry serves: only the
// members the project calls. It keeps the timeline model (tracks, clips, trims, speeds, volumes,
// effects) and answers playback through the callbacks; nothing is decoded, drawn or encoded.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/** Clips one after the other; a clip's length comes from NvsStreamingContext's file information. */
public abstract class NvsTrack<C extends NvsClip> {
    protected final List<C> mClips = new ArrayList<>();
    private NvsVolume mVolume = new NvsVolume(1f, 1f);

    abstract C newClip(String filePath, long fileDuration);

    public C appendClip(String filePath) {
        if (filePath == null) {
            return null;
        }
        C clip = newClip(filePath, NvsStreamingContext.fileDuration(filePath));
        mClips.add(clip);
        layout();
        return clip;
    }

    void layout() {
        long position = 0;
        for (C clip : mClips) {
            clip.mInPoint = position;
            position += clip.getTimelineLength();
        }
    }

    public int getClipCount() {
        return mClips.size();
    }

    public C getClipByIndex(int index) {
        return index >= 0 && index < mClips.size() ? mClips.get(index) : null;
    }

    public C getClipByTimelinePosition(long position) {
        layout();
        for (C clip : mClips) {
            if (position >= clip.getInPoint() && position < clip.getOutPoint()) {
                return clip;
            }
        }
        return null;
    }

    public boolean removeClip(int index, boolean keepSpace) {
        if (index < 0 || index >= mClips.size()) {
            return false;
        }
        mClips.remove(index);
        layout();
        return true;
    }

    public boolean removeAllClips() {
        mClips.clear();
        return true;
    }

    public long getDuration() {
        layout();
        return mClips.isEmpty() ? 0 : mClips.get(mClips.size() - 1).getOutPoint();
    }

    public void setVolumeGain(float left, float right) {
        mVolume = new NvsVolume(left, right);
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(mVolume.leftVolume, mVolume.rightVolume);
    }
}
