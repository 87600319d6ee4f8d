/*
 * Holds four audio settings, namely music, voice and tone gain and the environment. It loads them
 * from LocalStorage as a JSON object on construction and pushes them to ClubManagerInstance.
 * Defaults are 50, 50, 4 and 0. Setting the music gain applies it right away and writes all four
 * back as JSON.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioGainConfig {

    private int music_gain = 50;//default:50
    private int voice_gain = 50;//default:50
    private int env = 0;//default:0
    private int tone_gain = 4;//default:4

    public AudioGainConfig() {
        loadSettings();
    }

    public int getMusicGain() {
        return music_gain;
    }

    public void setMusicGain(int music_gain) {
        this.music_gain = music_gain;
        ClubManagerInstance.getInstance().setVoiceGain(music_gain);
        saveSettings();
    }

    /**
     * A blank stored string resets all four to their defaults. Malformed JSON leaves the current
     * values, and missing keys fall back to their defaults through optInt. In every case the
     * values are then applied to ClubManagerInstance.
     */
    public void loadSettings() {
        String config = LocalStorage.getInstance().getString("", "");
        if (!StringUtils.isBlank(config)) {
            try {
                JSONObject json = new JSONObject(config);
                music_gain = json.optInt("music_gain", 50);
                voice_gain = json.optInt("voice_gain", 50);
                tone_gain = json.optInt("tone_gain", 4);
                env = json.optInt("env", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            music_gain = 50;
            voice_gain = 50;
            env = 0;
            tone_gain = 4;
        }
        ClubManagerInstance.getInstance().setVoiceGain(music_gain);
        ClubManagerInstance.getInstance().setOutputGain(voice_gain);
        ClubManagerInstance.getInstance().setInputGain(tone_gain);
        ClubManagerInstance.getInstance().setEnvironment(env);
    }

    /**
     * Writes all four fields as one JSON string and commits it right away.
     */
    public void saveSettings() {
        JSONObject json = new JSONObject();
        try {
            json.put("music_gain", this.music_gain);
            json.put("voice_gain", this.voice_gain);
            json.put("tone_gain", this.tone_gain);
            json.put("env", this.env);
        } catch (Exception e) {
        }
        LocalStorage.getInstance().putString("", json.toString());
        LocalStorage.getInstance().commit();
    }
}
