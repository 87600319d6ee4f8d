// Stand-in for the Meishe video editing SDK (com.meicam.sdk), which no registry serves: only the
// members the project calls. It keeps the timeline model (tracks, clips, trims, speeds, volumes,
// effects) and answers playback through the callbacks; nothing is decoded, drawn or encoded.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTimeline {
    final NvsVideoResolution mVideoRes;
    final NvsRational mFps;
    final NvsAudioResolution mAudioRes;
    final List<NvsVideoTrack> mVideoTracks = new ArrayList<>();
    final List<NvsAudioTrack> mAudioTracks = new ArrayList<>();
    long mPosition;

    NvsTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        mVideoRes = videoRes;
        mFps = fps;
        mAudioRes = audioRes;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack();
        mVideoTracks.add(track);
        return track;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack();
        mAudioTracks.add(track);
        return track;
    }

    public NvsVideoResolution getVideoRes() {
        return mVideoRes;
    }

    /** The longest track's length, in microseconds. */
    public long getDuration() {
        long duration = 0;
        for (NvsVideoTrack track : mVideoTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        for (NvsAudioTrack track : mAudioTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        return duration;
    }
}
