/*
 * Callbacks that report how far a music track is from being ready, then that it is ready along
 * with a type string.
 */
package com.quavatro.cyvozo.business.shortvideo.model.download2;

import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;

public interface MusicReadyListener {
    void onReadyProgress(ShortVideoMusicModel musicModel, float progress);

    void onReady(ShortVideoMusicModel musicModel, String type);
}
