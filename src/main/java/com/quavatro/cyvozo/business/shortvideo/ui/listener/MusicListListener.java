/*
 * Callback that delivers a loaded list of music models to its listener.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.listener;

import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;

import java.util.List;

public interface MusicListListener {
    void onMusicListLoaded(List<ShortVideoMusicModel> musics);
}
