package com.quavatro.cyvozo.business.audio.util;

import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;

/**
 * Where the audio engine writes the voice it mixes (the pcmpath of the effect parameters).
 */
public class PcmFileUtil {

    /**
     * The voice folder, the same one the live room's effect presets name as pcmpath.
     */
    public static String getPcmFilePath() {
        return VideoPaths.getVoiceDir();
    }
}
