package com.quavatro.cyvozo.business.audio.headset;

import android.content.Context;
import android.media.AudioManager;

/**
 * Headset state queries for the mic link.
 */
public class HeadsetUtils {

    /**
     * True when a wired headset is plugged in; false also when there is no audio service.
     */
    public static boolean isHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }
}
