// Stand-in for the Meishe video editing SDK (com.meicam.sdk), which no registry serves: only the
// members the project calls. It keeps the timeline model (tracks, clips, trims, speeds, volumes,
// effects) and answers playback through the callbacks; nothing is decoded, drawn or encoded.
package com.meicam.sdk;

public class NvsAudioClip extends NvsClip {
    NvsAudioClip(String filePath, long fileDuration) {
        super(filePath, fileDuration);
    }
}
