/*
 * Callbacks through which SongPlaylistPresenter shows a loaded song list or its empty state.
 */
package com.quavatro.cyvozo.business.audio.playlist.presenter;

import com.quavatro.cyvozo.business.audio.playlist.data.SongModel;

import java.util.ArrayList;

public interface PlaylistSongView {

    void showSongs(ArrayList<SongModel> songs);

    void showEmpty();

}
