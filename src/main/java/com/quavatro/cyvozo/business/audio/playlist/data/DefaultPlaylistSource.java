/*
 * Supplies playlist songs by delegating each loadSongs call to PlaylistManager's local-song
 * loader.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

import java.util.ArrayList;

import rx.Observable;

public class DefaultPlaylistSource implements PlaylistSource {

    @Override
    public Observable<ArrayList<SongModel>> loadSongs() {
        return PlaylistManager.getInstance().loadLocalSongs();
    }
}
