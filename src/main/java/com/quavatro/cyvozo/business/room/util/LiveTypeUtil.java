/*
 * Classifies a LiveModel by room_id and live_type, and maps a singing-mode code to an audio-effect
 * parameter string.
 */
package com.quavatro.cyvozo.business.room.util;

import com.quavatro.cyvozo.business.audio.util.PcmFileUtil;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LiveTypeUtil {
    public static boolean isSpecialRoom(LiveModel liveModel) {
        if (liveModel == null) {
            return false;
        } else {
            // A room is special if room_id is 400, live_type is "audiolive", or it is a resident
            // room; a null model is never special.
            return liveModel.room_id == 400 || "audiolive".equals(liveModel.live_type) || isResidentRoom(liveModel);
        }
    }

    public static boolean isResidentRoom(LiveModel liveModel) {
        // A room is resident if room_id is 600 or live_type is "residentlive"; null gives false.
        return liveModel != null && (liveModel.room_id == 600 || "residentlive".equals(liveModel.live_type));
    }

    public static String getEffectParams(int slt) {
        String params = null;
        String pcmfilePath = PcmFileUtil.getPcmFilePath();

        // Codes 0–3 select one of four preset query strings, each ending with the PCM file path;
        // any other code returns null, although the path is still looked up first. Example: slt 2
        // gives reverb=5 and reverbvalue=50 with MicBass=0.
        switch (slt) {
            case 0: // 0：原声
                params = "denoise=true&reverb=6&reverbvalue=0&MicBass=0&bright=45&pcmpath=" + pcmfilePath;
                break;
            case 1: // 1：清唱
                params = "denoise=true&reverb=1&reverbvalue=0&MicBass=50&bright=45&pcmpath=" + pcmfilePath;
                break;
            case 2: // 2：KTV
                params = "denoise=true&reverb=5&reverbvalue=50&MicBass=0&bright=45&pcmpath=" + pcmfilePath;
                break;
            case 3: // 3：流行
                params = "denoise=true&reverb=3&reverbvalue=50&MicBass=0&bright=45&pcmpath=" + pcmfilePath;
                break;
        }
        return params;
    }
}
