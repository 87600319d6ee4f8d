/*
 * Controls background music playback for a room, grouped by category. It loads the categories,
 * then fetches and caches each category's track list. It makes sure the chosen track is on disk
 * through MusicDownloader, plays it through VideoManager, and reports category and play state to a
 * MusicCategoryView. The presenter holds the current category and the current track. Each category
 * model carries its own state, selection flag, index and track position, which onCategoryClick
 * reads to decide whether to start, pause, resume or switch. After a track starts, the next two
 * tracks of its category are downloaded ahead.
 */
package com.quavatro.cyvozo.business.room.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.imchat.ui.utils.FileUtils2;
import com.quavatro.cyvozo.business.room.entity.LiveMusicCategoryListModel;
import com.quavatro.cyvozo.business.room.entity.LiveMusicCategoryModel;
import com.quavatro.cyvozo.business.room.entity.LiveMusicListModel;
import com.quavatro.cyvozo.business.room.entity.LiveMusicModel;
import com.quavatro.cyvozo.business.room.model.LiveMusicCtrl;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.meelivevideo.VideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 背景音乐播放控制
 */

public class MusicPlayerPresenter {

    /**
     * Prefix for the log messages this presenter writes.
     */
    public static String TAG = "LiveMusic";
    private VideoManager videoManager;
    private MusicCategoryView view;

    /**
     * Holds the last non-empty list loaded; onCategoryClick checks click positions against its
     * size.
     */
    private List<LiveMusicCategoryModel> categories = new ArrayList<>();//缓存分类列表的数据

    /**
     * 缓存音乐方便下一首的播放
     */
    private Map<LiveMusicCategoryModel, List<LiveMusicModel>> musicsByCategory = new HashMap<>();
    /**
     * Null until the first accepted category click; nothing in this class sets it back to null.
     */
    private LiveMusicCategoryModel currentCategory = null;
    /**
     * Set by playMusic and cleared by pause, pauseCategory and stopWithError. playNext and pause
     * act only while it is non-null.
     */
    private LiveMusicModel currentMusic = null;

    public MusicPlayerPresenter(VideoManager videoManager, MusicCategoryView callBack) {
        this.view = callBack;
        this.videoManager = videoManager;
        // A starting gain of 50 is applied on construction; setVolume changes it later.
        this.videoManager.setMusicGain(50);
    }

    /**
     * 获取主播的播放音频的类别信息
     */
    public void loadCategories() {

        // A raw Subscriber with empty onError and onCompleted, so a failed load leaves the view
        // without categories and without any notice.
        LiveMusicCtrl.getLiveMusicCategories().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                handleCategories((ObjectResponse<LiveMusicCategoryListModel>) o);
            }

            public void handleCategories(ObjectResponse<LiveMusicCategoryListModel> rspInkeDefault) {
                if (rspInkeDefault != null && rspInkeDefault.getData() != null) {
                    LiveMusicCategoryListModel listModel = rspInkeDefault.getData();
                    // A missing or empty list keeps the previous categories and does not notify
                    // the view. A non-empty list replaces the cache wholesale.
                    if (!CollectionUtils.isEmpty(listModel.item)) {
                        categories.clear();
                        categories.addAll(listModel.item);
                        view.onCategoriesLoaded(listModel.item);
                    }
                }
            }
        });

    }

    public LiveMusicModel getCurrentMusic() {
        return currentMusic;
    }

    public LiveMusicCategoryModel getCurrentCategory() {
        return currentCategory;
    }

    /**
     * 播放了一个分类的音乐之后，下载当前分类的后面的2首下来，方便下一次缓存的播放
     */
    private void preloadNext(LiveMusicCategoryModel model, int positon) {
        if (model != null) {

            List<LiveMusicModel> musicModels = musicsByCategory.get(model);
            if (!CollectionUtils.isEmpty(musicModels)) {
                // Uses the category's stored track position, not the positon argument. Position -1
                // means the category has never played, so nothing is preloaded.
                if (model.position != -1) {
                    int nextPos1, nextPos2;
                    nextPos1 = model.position + 1;
                    if (nextPos1 >= musicModels.size()) {
                        nextPos1 = 0;
                    }
                    // Both indices wrap to 0. Example: with 5 tracks and position 3, tracks 4 and
                    // 0 are fetched; with position 4, tracks 0 and 1; with one track, both are
                    // index 0.
                    nextPos2 = nextPos1 + 1;
                    if (nextPos2 >= musicModels.size()) {
                        nextPos2 = 0;
                    }
                    LiveMusicModel nextModel1 = musicModels.get(nextPos1);
                    LiveMusicModel nextModel2 = musicModels.get(nextPos2);
                    // The listener is null, so nothing is told when these finish. The files only
                    // land in the cache, where playCategory later finds them by name.
                    MusicDownloader.getInstance().download(nextModel1, null);
                    MusicDownloader.getInstance().download(nextModel2, null);
                }
            }
        }

    }

    /**
     * 缓存指定分类的下面的音乐，方便下一次播放
     *
     * @param model  分类对象
     * @param values 分类下面的音乐
     */
    private void cacheMusics(LiveMusicCategoryModel model, List<LiveMusicModel> values) {
        if (model != null && !CollectionUtils.isEmpty(values)) {
            // Replaces any earlier list for this category. The map is keyed by the category model,
            // so lookups depend on its equals and hashCode.
            if (musicsByCategory.containsKey(model)) {
                musicsByCategory.remove(model);
            }
            musicsByCategory.put(model, values);
        }
    }

    /**
     * 播放当前分类
     *
     * @param model 背景音乐库中的分类模型对象
     */
    public void onCategoryClick(LiveMusicCategoryModel model, int position) {
        // Rejects a null model or a position outside the loaded categories; with 4 categories only
        // positions 0 to 3 pass. While categories is empty every click is rejected.
        if (model == null || position < 0 || position >= categories.size()) return;
        // The very first click: the category is marked selected, the view is told playback
        // started, and its tracks are loaded.
        if (currentCategory == null) {
            if (view != null) {
                model.selected = 1;
                view.onCategoryChanged(model, position);
                view.onPlayStateChanged(1);
            }
            currentCategory = model;
            loadMusics(model, position);
            return;
        }
        /**
         * 点击的分类和当前播放的是同一个分类
         */
        if (currentCategory.equals(model)) {

            /**
             * clicked category is unselected
             */
            if (model.state == 0) {
                // Clicking the current category while it is in state 0 only marks it selected and
                // moves it to state 3, without playing. A further click then takes the state 3
                // branch, which calls loadMusics.
                model.selected = 1;
                model.state = 3;
                if (view != null) {
                    view.onCategoryChanged(model, position);
                }
            } else if (model.state == 1) {
                // can not to restart when category is loading...
                return;
            } else if (model.state == 2) {
                // 暂停当前分类的播放
                pauseCategory(model, position);
            } else if (model.state == 3) {
                // 再次播放当前分类下的背景音乐
                loadMusics(model, position);
            } else {
                // Any state value other than 0 to 3 is only logged.
                Logger.infoRecord(true, TAG + "onMusicCategoryClick state error , current category is the click item");
            }

        } else {
            //切换分类为当前播放的分类，需要暂停当前+播放选中
            if (currentCategory.state == 2) {
                // The old category is playing (state 2). Selection moves first, then the old
                // category's playback is stopped, its track position saved, and it goes to state
                // 3.
                switchCategory(model, position);
                // pause current category
                pauseCategory(currentCategory, currentCategory.index);
            } else if (currentCategory.state == 3) {
                // The old category is in state 3, so only the selection moves.
                switchCategory(model, position);
            } else if (currentCategory.state == 1) {
                // While the current category is in state 1, the state playCategory sets during a
                // download, clicks on other categories are ignored.
                return;
            } else if (currentCategory.state == 0) {
                // UNSELECTED
                switchCategory(model, position);
                // The old category in state 0 is moved to state 3, so a later click on it resumes
                // through the state 3 path.
                currentCategory.state = 3;
                if (view != null) {
                    view.onCategoryChanged(currentCategory, currentCategory.index);
                }
                Logger.infoRecord(true, TAG + "onMusicCategoryClick state error , current category is " + currentCategory.title);
            }
            // Every state except 1 reaches this line. The clicked category becomes current before
            // loadMusics, which lets handleMusics' equality check accept the fetched list.
            currentCategory = model;
            loadMusics(model, position);
        }
    }

    /**
     * 选中新的分类，取消当前分类的选中状态
     */
    private void switchCategory(LiveMusicCategoryModel model, int position) {
        // Both rows are reported so the view can redraw them. The old row uses its own index
        // field, since no position is passed for it.
        model.selected = 1;
        currentCategory.selected = 0;
        if (view != null) {
            view.onCategoryChanged(model, position);
            view.onCategoryChanged(currentCategory, currentCategory.index);
        }
    }

    /**
     * 获取指定分类下面的背景音乐
     *
     * @param model    音乐分类对象
     * @param position 分类index
     */
    private void loadMusics(final LiveMusicCategoryModel model, final int position) {

        // A cached list plays at once. Otherwise the list is fetched, cached if non-empty, and
        // then played.
        if (musicsByCategory.containsKey(model)) {
            List<LiveMusicModel> liveMusicModels = musicsByCategory.get(model);
            playCategory(model, position, liveMusicModels);
        } else {
            LiveMusicCtrl.getLiveMusicList(model.classify_id).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, List<LiveMusicModel>>() {
                @Override
                public List<LiveMusicModel> call(Object object) {
                    return extractMusics((ObjectResponse<LiveMusicListModel>) object);
                }

                public List<LiveMusicModel> extractMusics(ObjectResponse<LiveMusicListModel> rspInkeDefault) {
                    // A missing or empty list yields null. That null is still passed on to
                    // playCategory, which handles an empty list with a toast.
                    if (rspInkeDefault != null && rspInkeDefault.getData() != null) {
                        LiveMusicListModel liveMusicListModel = rspInkeDefault.getData();
                        if (!CollectionUtils.isEmpty(liveMusicListModel.children)) {
                            cacheMusics(model, liveMusicListModel.children);
                            return liveMusicListModel.children;
                        }
                    }
                    return null;
                }
            }).doOnNext(new Action1<List<LiveMusicModel>>() {
                @Override
                public void call(List<LiveMusicModel> liveMusicModels) {
                    handleMusics(liveMusicModels);
                }

                public void handleMusics(List<LiveMusicModel> liveMusicModels) {
                    // If another category was clicked while this list was loading, the list stays
                    // cached but is not played.
                    if (!model.equals(currentCategory)) {
                        return;
                    }
                    playCategory(model, position, liveMusicModels);
                }
            }).subscribe(new Action1<List<LiveMusicModel>>() {
                @Override
                public void call(List<LiveMusicModel> liveMusicModels) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Load errors are only logged, and the category's state is left unchanged.
                    Logger.infoRecord(true, TAG + "load music list fail " + throwable);
                }
            });
        }

    }

    /**
     * 播放分类下面的音乐
     *
     * @param model    音乐的分类对象
     * @param position 分类位置
     * @param datas    音乐分类下的音乐
     */
    private void playCategory(final LiveMusicCategoryModel model, final int position, List<LiveMusicModel> datas) {

        // An empty list shows a toast and returns without changing category state or play state.
        if (CollectionUtils.isEmpty(datas)) {
            ToastUtils.show("获取歌单列表失败");
            return;
        }
        /** 步骤：
         *  1.分类没有播放过音乐，由于保留上次分类的播放音乐位置，所以这个时候需要随机一个背景音乐
         *  2.检测当前分类的播放音乐是否已经存在，不存在则需要下载
         *  3.播放当前分类的音乐
         * */
        if (model.position == -1) {
            // Position -1 marks a category that has never played, so randomPosition is given the
            // list size to pick a starting track. After that the position is kept, and returning
            // to the category plays the same track.
            model.randomPosition(datas.size());
            Logger.infoRecord(true, TAG + "modelName = " + model.title + " random index = " + model.position);
        }
        LiveMusicModel musicModel = datas.get(model.position);

        final String fileName = MusicDownloader.getInstance().getFileName(musicModel.audio_url);
        // A track already in the cache plays straight away and the next two tracks are preloaded.
        // Otherwise the category enters state 1 until the download ends.
        if (MusicDownloader.getInstance().isFileExists(fileName)) {
            musicModel.local_path = MusicDownloader.getInstance().getLocalPath(musicModel);
            playMusic(model, position, musicModel);
            preloadNext(model, position);
        } else {
            if (view != null) {
                model.state = 1;
                view.onCategoryChanged(model, position);
            }

            // Copied because onDownloadFailed's parameter named model hides the category parameter
            // inside that method.
            final LiveMusicCategoryModel categoryModel = model;
            MusicDownloader.getInstance().download(musicModel, new MusicDownloader.MusicDownloadListener() {
                @Override
                public void onDownloadProgress(LiveMusicModel model, float progress) {

                }

                @Override
                public void onDownloadComplete(LiveMusicModel downLoadModel) {
                    downLoadModel.local_path = MusicDownloader.getInstance().getLocalPath(downLoadModel);
                    // Here model still refers to the category, because this method's parameter is
                    // named downLoadModel.
                    playMusic(model, position, downLoadModel);
                    preloadNext(model, position);
                }

                @Override
                public void onDownloadFailed(LiveMusicModel model) {
                    if (model != null) {
                        Logger.infoRecord(true, TAG + "download file fail song name = " + model.getSongName());
                    }
                    // A failed download stops playback, puts the category in state 3 and reports
                    // play state 0.
                    stopWithError(categoryModel, position);
                }
            });
        }

    }

    /**
     * 适用于主播端的类别暂停的操作
     */
    public void pause() {
        // Does nothing unless a category is set and a track is playing.
        if (currentCategory != null && currentMusic != null) {
            // The current playback position is stored on the track, and the next playMusic for
            // that track resumes from it.
            long pausePos = videoManager.getMusicPos();
            //暂停的时候缓存当前的播放时间,以便于之后的分类列表界面的重新播放
            currentMusic.play_posion = pausePos;

            currentCategory.state = 3;
            if (view != null) {
                view.onCategoryChanged(currentCategory, currentCategory.index);
            }
            videoManager.stopMusic();
            currentMusic = null;
            if (view != null) {
                view.onPlayStateChanged(0);
            }
        }

    }

    /**
     * 暂停指定分类的播放，并记录当前的播放位置
     */
    private void pauseCategory(LiveMusicCategoryModel categoryModel, int position) {

        // Dereferences currentMusic, so it relies on being called only for a category in state 2,
        // which playMusic sets right after assigning currentMusic.
        long pausePos = videoManager.getMusicPos();
        currentMusic.play_posion = pausePos;

        categoryModel.state = 3;
        if (view != null) {
            view.onCategoryChanged(categoryModel, position);
        }
        videoManager.stopMusic();
        currentMusic = null;
        if (view != null) {
            view.onPlayStateChanged(0);
        }
    }

    /**
     * @param model 要播放的背景音乐
     */
    public void playMusic(LiveMusicCategoryModel categoryModel, int position, LiveMusicModel model) {
        // A missing path and a missing file are handled the same way: toast, stop, state 3 and
        // play state 0.
        if (TextUtils.isEmpty(model.local_path)) {
            Logger.infoRecord(true, "LiveMusic File not Exists file path = null");
            ToastUtils.show("播放异常");
            stopWithError(categoryModel, position);
            return;
        }

        if (!FileUtils2.fileExists(model.local_path)) {
            Logger.infoRecord(true, "LiveMusic File not Exists file path = " + model.local_path);
            ToastUtils.show("音乐文件播放异常");
            stopWithError(categoryModel, position);
            return;
        }
        // Any playing track is stopped first, so only one track plays at a time.
        videoManager.stopMusic();
        // The track is then started from its saved play_posion, which is 0 for a fresh or finished
        // track.
        currentMusic = model;
        //从上次暂停的位置重新播放
        videoManager.playMusic(model.local_path, model.play_posion);

        // The view is told only when the category moves into state 2. A track change inside a
        // category that is already playing, as playNext does, sends no category or play-state
        // events.
        if (categoryModel.state != 2) {
            categoryModel.state = 2;
            if (view != null) {
                view.onCategoryChanged(categoryModel, position);
                view.onPlayStateChanged(1);

            }
        }

    }

    /**
     * 背景音乐播放异常终止
     */
    private void stopWithError(LiveMusicCategoryModel categoryModel, int position) {
        // Leaves the category in state 3, the same state a pause gives, so a later click on it
        // retries through loadMusics.
        videoManager.stopMusic();
        currentMusic = null;

        categoryModel.state = 3;
        if (view != null) {
            view.onCategoryChanged(categoryModel, position);
            view.onPlayStateChanged(0);
        }
    }

    /**
     * 播放下一首，在当前分类循环播放
     */
    public void playNext() {
        // Does nothing unless a track is playing and the current category's list is cached.
        if (currentCategory != null && currentMusic != null) {
            List<LiveMusicModel> musicListModels = musicsByCategory.get(currentCategory);
            if (!CollectionUtils.isEmpty(musicListModels)) {
                // The finished track's saved position is reset so it starts from the beginning
                // next time. Example: with 3 tracks at position 2, the next position wraps to 0.
                currentMusic.play_posion = 0;
                int nextPos = currentCategory.position + 1;
                if (nextPos >= musicListModels.size()) {
                    nextPos = 0;
                }
                currentCategory.position = nextPos;
                // Passes the category's own index field as its view position.
                playCategory(currentCategory, currentCategory.index, musicListModels);
            }
        }
    }

    /**
     * 设置播放音量
     */
    public void setVolume(int volume) {
        videoManager.setMusicGain(volume);
    }

    /***
     * 清空缓存的数据并取消所有的下载
     */
    public void release() {
        // After release no category click passes until loadCategories fills the list again, and
        // every track list has to be fetched anew.
        musicsByCategory.clear();
        categories.clear();
        MusicDownloader.getInstance().cancelAll();
    }

}
