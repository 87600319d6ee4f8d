/*
 * Holds four audio settings: music gain, voice gain, tone and an environment index. Each one is
 * applied to the VideoManager and persisted as a JSON string through PreferenceManager. The
 * constructor loads the saved values and applies all four, so a new instance restores the last
 * saved state. Each setter applies its own value to the engine and then saves all four together.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.meelivevideo.VideoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioEffectSettings {
    private VideoManager videoManager;
    /**
     * These defaults, 50, 50, 4 and 0, match the fallbacks used by loadSettings.
     */
    private int musicGain = 50;
    private int voiceGain = 50;
    private int toneGain = 4;
    private int env = 0;

    public AudioEffectSettings(VideoManager videoManager) {
        this.videoManager = videoManager;
        loadSettings();
    }

    public int getMusicGain() {
        return musicGain;
    }

    public void setMusicGain(int music_gain) {
        musicGain = music_gain;
        videoManager.setMusicGain(music_gain);
        saveSettings();
    }

    public int getVoiceGain() {
        return voiceGain;
    }

    public void setVoiceGain(int voice_gain) {
        voiceGain = voice_gain;
        videoManager.setVoiceGain(voice_gain);
        saveSettings();
    }

    public int getToneGain() {
        return toneGain;
    }

    public void setToneGain(int tone_gain) {
        toneGain = tone_gain;
        videoManager.setMusicTone(tone_gain);
        saveSettings();
    }

    public int getEnv() {
        return env;
    }

    /**
     * Sends the engine a reverb parameter string built from the index, while loadSettings passes
     * the raw index to setVoiceEnvironment. No setter checks the range of its value.
     */
    public void setEnv(int env) {
        videoManager.setAudioEffectParams(buildEnvParams(env));
        this.env = env;
        saveSettings();
    }

    // Maps an environment index to its reverb settings; unknown indexes give null
    private String buildEnvParams(int env) {
        String ret = null;
        // The voice directory is appended as the pcmpath value of every known case.
        String path = VideoPaths.getVoiceDir();
        switch (env) {
            case 0:
                ret = "denoise=true&reverb=6&reverbvalue=50&MicBass=1&bright=45&pcmpath=" + path;
                break;
            case 1:
                ret = "denoise=true&reverb=0&reverbvalue=50&MicBass=1&bright=45&pcmpath=" + path;
                break;
            case 2:
                ret = "denoise=true&reverb=1&reverbvalue=50&MicBass=1&bright=45&pcmpath=" + path;
                break;
            case 3:
                ret = "denoise=true&reverb=3&reverbvalue=50&MicBass=1&bright=45&pcmpath=" + path;
                break;
            case 4:
                ret = "denoise=true&reverb=5&reverbvalue=50&MicBass=1&bright=45&pcmpath=" + path;
                break;
        }
        return ret;
    }

    /**
     * Each missing key falls back on its own default, so a stored value of {"music_gain":80} gives
     * 80, 50, 4 and 0. If parsing fails, the fields keep their current values, which are the
     * defaults at construction, and those values are still applied.
     */
    public void loadSettings() {
        String str = PreferenceManager.getInstance().getString("", "");
        if (!StringUtils.isBlank(str)) {
            try {
                JSONObject json = new JSONObject(str);
                musicGain = json.optInt("music_gain", 50);
                voiceGain = json.optInt("voice_gain", 50);
                toneGain = json.optInt("tone_gain", 4);
                env = json.optInt("env", 0);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            musicGain = 50;
            voiceGain = 50;
            env = 0;
            toneGain = 4;
        }
        videoManager.setMusicGain(musicGain);
        videoManager.setVoiceGain(voiceGain);
        videoManager.setMusicTone(toneGain);
        videoManager.setVoiceEnvironment(env);
    }

    /**
     * All four values are rewritten on every call, and the commit follows the put so the new
     * string is stored.
     */
    public void saveSettings() {
        JSONObject json = new JSONObject();
        try {
            json.put("music_gain", musicGain);
            json.put("voice_gain", voiceGain);
            json.put("tone_gain", toneGain);
            json.put("env", env);
        } catch (Exception e) {

        }
        PreferenceManager.getInstance().putString("", json.toString());
        PreferenceManager.getInstance().commit();
    }

    /**
     * Leaves the fields and the engine as they are. The stored string becomes empty, so the next
     * loadSettings takes the blank branch and resets everything to the defaults.
     */
    public void clearSettings() {
        PreferenceManager.getInstance().putString("", "");
        PreferenceManager.getInstance().commit();
    }
}
