/*
 * Callbacks that report a music track's download progress, success or failure, each carrying the
 * track model.
 */
package com.quavatro.cyvozo.business.shortvideo.model.download2;

import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;

public interface MusicDownloadListener {
    void onDownloadSuccess(ShortVideoMusicModel musicModel);

    void onDownloadProgress(ShortVideoMusicModel musicModel, float progress);

    void onDownloadFailed(ShortVideoMusicModel musicModel);
}
