/*
 * Forwards music listing, searching, choosing and download requests to a MusicModelImpl and relays
 * its results to a MusicListCallback. Two adapter listeners turn model events into view calls:
 * list pages go to onMusicListLoaded, and item changes go to onMusicSelected. Several public
 * methods reach model calls with different names, so each body shows which one runs.
 */
package com.quavatro.cyvozo.business.shortvideo.presenter;

import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.model.download2.MusicReadyListener;
import com.quavatro.cyvozo.business.shortvideo.model.music.MusicModelApi;
import com.quavatro.cyvozo.business.shortvideo.model.music.MusicModelImpl;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicCategoryListener;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicErrorListener;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicItemListener;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicListListener;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicSelectListener;
import com.quavatro.cyvozo.business.shortvideo.ui.callback.MusicListCallback;

import java.util.List;

/**
 * 加载音乐逻辑的presenter
 */
public class MusicPresenter {

    private MusicListCallback musicView;
    private MusicModelApi musicModel;

    /**
     * Shared by searchMusic and loadCategory, so both deliver their pages to the same view method.
     */
    private MusicListListener musicListCallback = new MusicListListener() {
        @Override
        public void onMusicListLoaded(List<ShortVideoMusicModel> list) {
            musicView.onMusicListLoaded(list);
        }
    };

    private MusicItemListener musicItemCallback = new MusicItemListener() {
        @Override
        public void onMusicItemChanged(int pos, ShortVideoMusicModel model) {
            musicView.onMusicSelected(pos, model);
        }
    };

    /**
     * The model receives musicItemCallback for item changes and the caller's ready listener;
     * modelType is passed through unchanged.
     */
    public MusicPresenter(
            MusicListCallback iVideoRecordMusicView,
            MusicReadyListener iHandleMusicCallback,
            String modelType
    ) {
        this.musicView = iVideoRecordMusicView;
        musicModel = new MusicModelImpl(musicItemCallback, iHandleMusicCallback, modelType);
    }

    /**
     * Leaves musicView unset and builds the model with no listeners, so notifyMusicItem and the
     * adapter listeners need the other constructor.
     */
    public MusicPresenter() {
        musicModel = new MusicModelImpl();
    }

    public void fetchMusic(int musicId, MusicErrorListener listener) {
        musicModel.useMusic(musicId, listener);
    }

    public void getMusicCategoryList(MusicCategoryListener listener) {
        musicModel.getMusicCategoryList(listener);
    }

    public void searchMusic(String key, int cursor) {
        // Requests pages of 20 starting at cursor; loadCategory uses the same page size.
        musicModel.searchMusic(key, cursor, 20, musicListCallback);
    }

    public void loadCategory(int id, int cursor) {
        musicModel.getMusicListByCategory(id, cursor, 20, musicListCallback);
    }

    public void selectMusic(ShortVideoMusicModel model) {
        musicModel.downloadMusic(model);
    }

    public void setSelectedPosition(int position) {
        musicModel.setSelectPosition(position);
    }

    public void removeMusic(ShortVideoMusicModel model) {
        musicModel.setPendingMusic(model);
    }

    public void notifyMusicItem(int pos, ShortVideoMusicModel model) {
        musicView.onMusicChanged(pos, model);
    }

    public void downloadMusic(ShortVideoMusicModel model, MusicSelectListener listener) {
        // A null model is dropped and the listener is never called; otherwise the request goes to
        // collectMusic.
        if (model != null) {
            musicModel.collectMusic(model, listener);
        }
    }

    public void cancelDownload(ShortVideoMusicModel model) {
        musicModel.setLastMusic(model);
    }

    public List<ShortVideoMusicModel> getMusicList() {
        return musicModel.getLocalMusicList();
    }

    public void getMusicSearchStat(MusicCategoryListener listener) {
        musicModel.getMusicSearchStat(listener);
    }

}
