/*
 * Source of a song list that is delivered as an Observable.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

import java.util.ArrayList;

import rx.Observable;

/**
 * 歌曲来源接口
 */
public interface SongListSource {
    Observable<ArrayList<SongModel>> loadSongs();
}
