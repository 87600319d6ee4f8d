/*
 * Subscribes to a SongListSource and moves delivery to the Android main thread. Each emitted list
 * goes to a PlaylistSongView: a null or empty list goes to showEmpty, any other to showSongs. Each
 * subscription is kept in a CompositeSubscription owned by the presenter.
 */
package com.quavatro.cyvozo.business.audio.playlist.presenter;

import com.quavatro.cyvozo.business.audio.playlist.data.SongListSource;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.data.SongModel;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Same flow as PlaylistPresenter, but over the saved playlist (PlaylistManager.loadSavedSongs: the
 * songs added to it, newest first) and with debug logging.
 */
public class SongPlaylistPresenter {

    private PlaylistSongView view;
    private SongListSource repository;
    private CompositeSubscription subscriptions;

    public SongPlaylistPresenter(PlaylistSongView view) {
        this.view = view;
        // The method reference evaluates PlaylistManager.getInstance() once, here, so every later
        // loadSongs call reads from that same manager instance.
        repository = PlaylistManager.getInstance()::loadSavedSongs;
        subscriptions = new CompositeSubscription();
    }

    public void loadSongs() {
        Subscription subscribe = repository.loadSongs().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are logged at debug level only. The view gets no callback, so it keeps
                // whatever it showed before.
                IKLog.debug("onError:" + e.toString());
            }

            @Override
            public void onNext(Object songs) {
                // Logs the emitted object through its toString before the list is handed to the
                // view.
                IKLog.debug("onNext:" + songs);
                handleSongs((ArrayList<SongModel>) songs);
            }

            public void handleSongs(ArrayList<SongModel> songs) {
                if (songs == null || songs.isEmpty()) {
                    view.showEmpty();
                } else {
                    view.showSongs(songs);
                }
            }
        });
        subscriptions.add(subscribe);
    }
}
