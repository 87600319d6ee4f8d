package com.quavatro.cyvozo.business.imchat.manager;

import com.quavatro.cyvozo.business.imchat.entity.body.AudioFileDownloadModel;

/**
 * Result of downloading a voice message's file (ChatAudioDownloadManager).
 */
public interface AudioDownloadListener {
    void onDownloadSucceeded(AudioFileDownloadModel downloadModel);

    void onDownloadFailed(AudioFileDownloadModel downloadModel);
}
