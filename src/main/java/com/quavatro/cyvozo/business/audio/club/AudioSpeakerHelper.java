package com.quavatro.cyvozo.business.audio.club;

import android.media.AudioManager;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.logger.IKLog;

public class AudioSpeakerHelper {
    public static void enableSpeakerMode(boolean on) {
        // "audio" is the Context.AUDIO_SERVICE name; a null manager makes the call do nothing.
        AudioManager mAudioManager = (AudioManager) AppContexts.getAppContext().getSystemService("audio");
        if (mAudioManager != null) {
            try {
                mAudioManager.setSpeakerphoneOn(on);
                // Mode 3 is AudioManager.MODE_IN_COMMUNICATION; errors are only logged, so a
                // failed switch goes unnoticed by callers.
                mAudioManager.setMode(3);
            } catch (Exception e) {
                IKLog.debug(e.getMessage());
            }
        }
    }

    /**
     * Changes only the speaker route and leaves the audio mode as it is.
     */
    public static void setSpeakerphone(boolean on) {
        AudioManager mAudioManager = (AudioManager) AppContexts.getAppContext().getSystemService("audio");
        if (mAudioManager != null) {
            try {
                mAudioManager.setSpeakerphoneOn(on);
            } catch (Exception e) {
                IKLog.debug(e.getMessage());
            }
        }
    }

    public static void resetAudioMode() {
        AudioManager mAudioManager = (AudioManager) AppContexts.getAppContext().getSystemService("audio");
        if (mAudioManager != null) {
            try {
                mAudioManager.setSpeakerphoneOn(false);
                // Mode 0 is AudioManager.MODE_NORMAL, undoing the mode set by enableSpeakerMode.
                mAudioManager.setMode(0);
            } catch (Exception e) {
                IKLog.debug(e.getMessage());
            }
        }
    }
}
