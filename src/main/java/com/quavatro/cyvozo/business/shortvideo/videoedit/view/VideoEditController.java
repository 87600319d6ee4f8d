package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.view.View;

import com.quavatro.meelivevideo.meishe.FastVideoEditor;

/**
 * The edit screen as its panels (bottom bar, centre preview, voice and music panels) drive it:
 * the editor, the volumes, and the panels and pickers it opens. VideoEditActivity is the host.
 */
public interface VideoEditController {

    FastVideoEditor getVideoEditor();

    /** The view the edit popups are anchored to. */
    View getEditContainer();

    /** The recorded sound's volume, 0..1. */
    void onVideoVolumeChanged(float volume);

    /** The added music's volume, 0..1. */
    void onMusicVolumeChanged(float volume);

    /** Whether the user changed a volume (tracked with the upload). */
    void onVolumeStateChanged(boolean isOpen);

    /** Makes the cover and goes on to publishing. */
    void exportCover();

    void openMusicPicker();

    /** Opens the voice-over panel with its reverb samples. */
    void downloadAudioAssets();

    void showVoicePanel();

    void showCoverPanel();

    /** Leaves the voice panel, asking first when something changed. */
    void handleVoiceBack(boolean isBack);
}
