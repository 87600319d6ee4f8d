/*
 * Loads the song list from a PlaylistSongSource on request and passes it to a PlaylistView on the
 * main thread. A null or empty emitted list shows the empty state instead. Each loadSongs call
 * adds its subscription to one shared CompositeSubscription, and unsubscribe cancels all of them
 * together.
 */
package com.quavatro.cyvozo.business.audio.playlist.presenter;

import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistSongSource;
import com.quavatro.cyvozo.business.audio.playlist.data.SongListSource;
import com.quavatro.cyvozo.business.audio.playlist.data.SongModel;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class PlaylistPresenter {

    private PlaylistView view;
    private SongListSource repository;
    private CompositeSubscription subscriptions;

    public PlaylistPresenter(PlaylistView view) {
        this.view = view;
        repository = new PlaylistSongSource();
        subscriptions = new CompositeSubscription();
    }

    public void loadSongs() {
        // Results arrive on the Android main thread, so the view callbacks can touch widgets.
        // Errors are only logged and leave the view unchanged.
        Subscription subscribe = repository.loadSongs().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                IKLog.error("onError:" + e.toString());
            }

            @Override
            public void onNext(Object songs) {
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

    /**
     * Once this composite is unsubscribed, RxJava cancels any subscription added to it later, so a
     * later loadSongs call is cancelled as soon as it is added.
     */
    public void unsubscribe() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
