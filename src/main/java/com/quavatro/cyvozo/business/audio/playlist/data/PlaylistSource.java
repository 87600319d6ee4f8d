package com.quavatro.cyvozo.business.audio.playlist.data;

import java.util.ArrayList;

import rx.Observable;

/**
 * 歌单列表的数据源
 *
 */
public interface PlaylistSource {
    
    /**
     * 加载当前Playlist的歌曲
     */
    Observable<ArrayList<SongModel>> loadSongs();
}
