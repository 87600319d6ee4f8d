package com.quavatro.cyvozo.business.imchat.ui.view.voice;

/**
 * The hold-to-talk button's events: recording started, a recording finished (its file and length in
 * seconds), or the button was only tapped (too short to record).
 */
public interface VoiceListener {
    void onRecordStart();

    void onRecordFinish(String filePath, int duration);

    void onVoiceButtonClick(MessageVoiceButton button);
}
