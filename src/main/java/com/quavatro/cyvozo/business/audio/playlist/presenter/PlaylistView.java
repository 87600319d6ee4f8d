/*
 * Callbacks through which PlaylistPresenter shows a loaded song list or its empty state.
 */
package com.quavatro.cyvozo.business.audio.playlist.presenter;

import com.quavatro.cyvozo.business.audio.playlist.data.SongModel;

import java.util.ArrayList;

public interface PlaylistView {

    void showSongs(ArrayList<SongModel> songs);

    void showEmpty();

}
