/*
 * Static helpers that switch the speakerphone on the system AudioManager taken from the app
 * context. enableSpeakerMode also puts the device in communication mode, resetAudioMode turns the
 * speaker off and restores normal mode, and setSpeakerphone changes only the speaker. If the
 * manager is null nothing happens, and any exception is caught and logged at debug level.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.media.AudioManager;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.logger.IKLog;

public class AudioSpeakerHelper {
    public static void enableSpeakerMode(boolean on) {
        // "audio" is the value of Context.AUDIO_SERVICE.
        AudioManager mAudioManager = (AudioManager) AppContexts.getAppContext().getSystemService("audio");
        if (mAudioManager != null) {
            try {
                mAudioManager.setSpeakerphoneOn(on);
                // Errors are only logged, so a failed switch goes unnoticed by callers.
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } catch (Exception e) {
                IKLog.debug(e.getMessage());
            }
        }
    }

    /**
     * Leaves the audio mode as it is.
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
                // This undoes the mode set by enableSpeakerMode.
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            } catch (Exception e) {
                IKLog.debug(e.getMessage());
            }
        }
    }
}
