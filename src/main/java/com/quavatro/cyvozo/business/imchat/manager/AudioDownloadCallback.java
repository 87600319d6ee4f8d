package com.quavatro.cyvozo.business.imchat.manager;

import com.quavatro.cyvozo.business.imchat.entity.body.AudioFileDownloadModel;

/**
 * Result of downloading a voice message's file (AudioFileDownloadManager).
 */
public interface AudioDownloadCallback {
    void onAudioDownloaded(AudioFileDownloadModel downloadModel);

    void onAudioDownloadFailed(AudioFileDownloadModel downloadModel);
}
