/*
 * Implements MusicModelApi on top of FeedCtrl requests and ShortVideoDownloadManager. Each network
 * method subscribes to a FeedCtrl observable and turns success, missing data and errors into
 * listener calls; list loaders report null on failure. For downloads, the caller sets the pending
 * track and position, then calls downloadMusic. The shared downloadListener forwards progress and
 * readiness, and on success tells musicListener the item changed only when the finished model is
 * the pending object and not the last one played. getLocalMusicList reads device audio from
 * MediaStore.
 */
package com.quavatro.cyvozo.business.shortvideo.model.music;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicCatResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicResultModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.model.download2.MusicDownloadListener;
import com.quavatro.cyvozo.business.shortvideo.model.download2.MusicReadyListener;
import com.quavatro.cyvozo.business.shortvideo.model.download2.ShortVideoDownloadManager;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicCategoryListener;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicErrorListener;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicItemListener;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicListListener;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicSelectListener;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class MusicModelImpl implements MusicModelApi {

    private static final String TAG = MusicModelImpl.class.getSimpleName();
    /**
     * While this is true, download successes are dropped; each downloadMusic call sets it back to
     * false.
     */
    private boolean ignoreCallbacks = false;
    private MusicItemListener musicListener;
    private MusicReadyListener readyListener;
    /**
     * Passed to onMusicItemChanged together with the pending track.
     */
    private int selectPosition;
    /**
     * One listener serves every download started from this model. Because the manager detaches
     * earlier listeners when a new download starts, only the most recent request reaches it.
     */
    public MusicDownloadListener downloadListener = new MusicDownloadListener() {

        @Override
        public void onDownloadSuccess(ShortVideoMusicModel musicModel) {
            if (!ignoreCallbacks) {
                if (null != readyListener) {
                    // readyListener hears about every success, before the pending check, with the
                    // type given at construction.
                    readyListener.onReady(musicModel, modelType);
                }
                if (null == lastMusic) {
                    playPendingMusic(musicModel);
                } else {
                    // The comparison uses equals, while playPendingMusic checks identity. Clearing
                    // lastMusic means a later success of the same track plays again.
                    if (musicModel.equals(lastMusic)) {
                        lastMusic = null; // 自己再选中自己的话不重播
                    } else {
                        playPendingMusic(musicModel);
                    }
                }
            }
        }

        @Override
        public void onDownloadProgress(ShortVideoMusicModel musicModel, float progress) {
            if (null != readyListener)
                readyListener.onReadyProgress(musicModel, progress);
        }

        // Failures are not reported here; the manager may still retry with the plain URL and
        // deliver a success.
        @Override
        public void onDownloadFailed(ShortVideoMusicModel musicModel) {
        }
    };
    /**
     * Set by setPendingMusic; only a download of this exact object triggers onMusicItemChanged.
     */
    private ShortVideoMusicModel pendingMusic;
    /**
     * Set when a track is played or through setLastMusic, and used to skip replaying the same
     * track.
     */
    private ShortVideoMusicModel lastMusic;
    private String modelType;

    /**
     * Listeners may be null; every use checks them first.
     */
    public MusicModelImpl(MusicItemListener listener, MusicReadyListener readyPlayListener, String type) {
        this.musicListener = listener;
        this.readyListener = readyPlayListener;
        this.modelType = type;
    }

    /**
     * With no listeners, downloads report nothing to any UI.
     */
    public MusicModelImpl() {

    }

    @Override
    public void collectMusic(final ShortVideoMusicModel model, final MusicSelectListener listener) {
        // The listener is used without a null check, so it must not be null.
        FeedCtrl.deleteMineMusic(model.dm_music_id).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                listener.onMusicFailed(e.toString());
            }

            @Override
            public void onNext(Object o) {
                onResponse((ObjectResponse<BaseModel>) o);
            }

            public void onResponse(ObjectResponse<BaseModel> rsp) {
                // A successful response with null data reports nothing to the listener.
                if (rsp != null && rsp.isSuccess() == true) {
                    BaseModel resultModel = rsp.getData();
                    if (resultModel != null) {
                        listener.onMusicRemoved(model);
                    }
                } else {
                    listener.onMusicFailed("fail");
                }
            }

        });
    }

    @Override
    public void useMusic(int music_id, final MusicErrorListener listener) {
        // Success with data is reported as onPlaybackStopped; an error or failed response is
        // reported as onPlaybackError.
        FeedCtrl.uploadMineMusic(music_id).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (listener != null)
                    listener.onPlaybackError(e.toString());
            }

            @Override
            public void onNext(Object o) {
                onResponse((ObjectResponse<BaseModel>) o);
            }

            public void onResponse(ObjectResponse<BaseModel> rsp) {
                if (rsp != null && rsp.isSuccess() == true) {
                    BaseModel resultModel = rsp.getData();
                    if (resultModel != null) {
                        if (listener != null) {
                            listener.onPlaybackStopped();
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onPlaybackError("fail");
                    }
                }
            }

        });
    }

    @Override
    public void getMusicCategoryList(final MusicCategoryListener listener) {
        // A null listener skips the request entirely.
        if (null != listener) {
            FeedCtrl.getMusicCategories().subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                    getMusicCategoryReuqestFailed(listener);
                }

                @Override
                public void onNext(Object o) {
                    onResponse((ObjectResponse<ShortVideoMusicCatResultModel>) o);
                }

                public void onResponse(ObjectResponse<ShortVideoMusicCatResultModel> rsp) {
                    // Unlike the list loaders, a successful response with null data stays silent
                    // here instead of reporting null.
                    if (rsp != null && rsp.isSuccess() == true) {
                        ShortVideoMusicCatResultModel resultModel = rsp.getData();
                        if (resultModel != null) {
                            listener.onCategoriesLoaded(resultModel.category_list);
                        }
                    } else {
                        getMusicCategoryReuqestFailed(listener);
                    }
                }

            });
        }
    }

    private void getMusicCategoryReuqestFailed(MusicCategoryListener listener) {
        listener.onCategoriesLoaded(null);
    }

    @Override
    public void searchMusic(String name, int offset, int count, final MusicListListener listener) {
        if (null != listener) {
            FeedCtrl.searchMusic(name, offset, count).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    getMusicListReuqestFailed(listener);
                    ThrowableExtension.printStackTrace(e);
                }

                @Override
                public void onNext(Object o) {
                    onResponse((ObjectResponse<ShortVideoMusicResultModel>) o);
                }

                public void onResponse(ObjectResponse<ShortVideoMusicResultModel> rsp) {
                    if (rsp != null && rsp.isSuccess() == true) {
                        ShortVideoMusicResultModel resultModel = rsp.getData();
                        // Null data is treated as a failure, so the listener always gets exactly
                        // one call per response.
                        if (resultModel == null) {
                            getMusicListReuqestFailed(listener);
                            return;
                        }
                        listener.onMusicListLoaded(resultModel.music_list);
                    } else {
                        getMusicListReuqestFailed(listener);
                    }
                }

            });
        }
    }

    @Override
    public void getMusicListByCategory(int category_id, int offset, int count, final MusicListListener listener) {
        if (null != listener) {
            FeedCtrl.getMusicList(category_id, offset, count).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                    getMusicListReuqestFailed(listener);
                }

                @Override
                public void onNext(Object o) {
                    onResponse((ObjectResponse<ShortVideoMusicResultModel>) o);
                }

                public void onResponse(ObjectResponse<ShortVideoMusicResultModel> rsp) {
                    if (rsp != null && rsp.isSuccess() == true) {
                        ShortVideoMusicResultModel resultModel = rsp.getData();
                        if (resultModel == null) {
                            getMusicListReuqestFailed(listener);
                            return;
                        }
                        listener.onMusicListLoaded(resultModel.music_list);
                    } else {
                        getMusicListReuqestFailed(listener);
                    }
                }

            });
        }
    }

    /**
     * A null list signals failure, which a listener can tell apart from an empty result.
     */
    private void getMusicListReuqestFailed(MusicListListener listener) {
        listener.onMusicListLoaded(null);
    }

    // ================== Download ==================
    @Override
    public void downloadMusic(ShortVideoMusicModel model) {
        // A null model is ignored. Otherwise callbacks are re-enabled before the manager cancels
        // earlier pending downloads and starts this one.
        if (model != null) {
            ignoreCallbacks = false;
            ShortVideoDownloadManager.getInstance().downloadMusic(model, downloadListener);
        }
    }

    /**
     * The identity check means only the very object passed to setPendingMusic can play, and the
     * empty-fileName check needs the path the manager sets before downloading.
     */
    private synchronized void playPendingMusic(final ShortVideoMusicModel musicModel) {
        if (musicModel != null && pendingMusic == musicModel) {
            if (!TextUtils.isEmpty(musicModel.fileName)) {
                if (musicListener != null) {
                    musicListener.onMusicItemChanged(selectPosition, pendingMusic);
                }
                lastMusic = musicModel;
            }
        }
    }

    @Override
    public void setLastMusic(ShortVideoMusicModel musicModel) {
        lastMusic = musicModel;
    }

    @Override
    public void setPendingMusic(ShortVideoMusicModel shortVideoMusicModel) {
        // 设置待播放的音乐
        pendingMusic = shortVideoMusicModel;
    }

    @Override
    public void setSelectPosition(int position) {
        selectPosition = position;
    }

    @Override
    public List<ShortVideoMusicModel> getLocalMusicList() {
        List<ShortVideoMusicModel> musicList = new ArrayList<>();

        ContentResolver contentResolver = ResourceUtils.getContext().getContentResolver();

        // All columns are requested, and rows are sorted by the IS_MUSIC column.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.IS_MUSIC);
        if (null != cursor) {
            while (cursor.moveToNext()) {

                ShortVideoMusicModel music = new ShortVideoMusicModel();

                music.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                music.singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                music.fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                music.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                // Integer division turns milliseconds into whole seconds, so 59999 ms becomes 59
                // and the track is then dropped.
                music.duration = music.duration / 1000;

                // Only tracks of at least 60 seconds that are not "flac" files are kept, and they
                // are marked local so that needsDownload and getPlayablePath use fileName
                // directly.
                if (!isFlacFile(music.fileName) && music.duration >= 60) {
                    music.isLocal = true;
                    music.title = stripExtension(music.title);
                    musicList.add(music);
                }

            }
            cursor.close();
        } else {
            // A null cursor gives null rather than an empty list.
            musicList = null;
        }
        return musicList;
    }

    /**
     * The comparison is case-sensitive, so "a.FLAC" does not match. A trailing dot or a path with
     * no dot leaves the extension empty.
     */
    private boolean isFlacFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            String extension = "";
            int pos = path.lastIndexOf('.');
            if (pos > -1 && pos < path.length() - 1) {
                extension = path.substring(pos + 1);
            }
            if ("flac".equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Everything from the last dot on is removed: "song.mp3" becomes "song" and "a.b.mp3" becomes
     * "a.b". A name with no dot is returned unchanged.
     */
    private String stripExtension(String fullName) {
        if (TextUtils.isEmpty(fullName)) {
            return "";
        }
        int pos = fullName.lastIndexOf('.');
        if (pos > -1 && pos < fullName.length()) {
            fullName = fullName.substring(0, pos);
        }
        return fullName;
    }

    /**
     * 获取音乐搜索状态
     */
    @Override
    public void getMusicSearchStat(MusicCategoryListener listener) {
        // The listener gets true only for a successful response whose data has dm_error 0; every
        // other outcome gives false. The listener is used without a null check.
        FeedCtrl.getMusicSearchStat().subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                listener.onLoadingChanged(false);
            }

            @Override
            public void onNext(Object o) {
                onResponse((ObjectResponse<BaseModel>) o);
            }

            public void onResponse(ObjectResponse<BaseModel> rsp) {
                if (rsp != null && rsp.isSuccess() == true) {
                    BaseModel modle = rsp.getData();
                    if (modle != null && modle.dm_error == 0) {
                        listener.onLoadingChanged(true);
                    } else {
                        listener.onLoadingChanged(false);
                    }
                } else {
                    listener.onLoadingChanged(false);
                }
            }
        });
    }
}
