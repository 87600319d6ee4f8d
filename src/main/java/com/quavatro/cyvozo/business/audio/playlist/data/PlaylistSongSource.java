/*
 * Song source backed by PlaylistManager.loadLocalSongs, which combines device and downloaded
 * songs.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

import java.util.ArrayList;

import rx.Observable;

/**
 * 本地歌曲来源
 */

public class PlaylistSongSource implements SongListSource {
    @Override
    public Observable<ArrayList<SongModel>> loadSongs() {
        return PlaylistManager.getInstance().loadLocalSongs();
    }
}
