// Stand-in for the Meishe video editing SDK (com.meicam.sdk), which no registry serves: only the
// members the project calls. It keeps the timeline model (tracks, clips, trims, speeds, volumes,
// effects) and answers playback through the callbacks; nothing is decoded, drawn or encoded.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsVideoTrack extends NvsTrack<NvsVideoClip> {
    private final Map<Integer, String> mTransitions = new HashMap<>();

    @Override
    NvsVideoClip newClip(String filePath, long fileDuration) {
        return new NvsVideoClip(filePath, fileDuration);
    }

    /** A null name takes the transition after clip srcClipIndex away. */
    public Object setBuiltinTransition(int srcClipIndex, String name) {
        if (name == null) {
            mTransitions.remove(srcClipIndex);
        } else {
            mTransitions.put(srcClipIndex, name);
        }
        return null;
    }

    public Object setPackagedTransition(int srcClipIndex, String packageId) {
        return setBuiltinTransition(srcClipIndex, packageId);
    }
}
