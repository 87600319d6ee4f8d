/*
 * Downloads background music files into a size-limited cache directory and reports progress,
 * completion and failure per track. One shared instance comes from getInstance. download derives a
 * file name from the last segment of the audio URL and reports completion at once when that file
 * already exists in the cache root; otherwise it hands a MusicDownloadTask to DownloadManager2.
 * Each task records its task key and itself when the download starts, which is what lets cancelAll
 * cancel running downloads and detach their listeners.
 */
package com.quavatro.cyvozo.business.room.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.entity.LiveMusicModel;
import com.quavatro.cyvozo.network.download.DownloadCallback;
import com.quavatro.cyvozo.network.download.DownloadManager2;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.storage.ClearStrategy;
import com.quavatro.cyvozo.storage.DiskCache;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 背景音乐下载
 */

public class MusicDownloader {

    /**
     * 背景音乐的缓存目录配置
     */
    public static final DiskCache cacheConfig = DiskCache.builder("liveMusic").setClearable(true).addSizeLimit(100, ClearStrategy.OLDEST_FIRST).setDirProvider(DiskCache.externalDirProvider).build();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile MusicDownloader instance;
    /**
     * Copy-on-write lists let cancelAll iterate while onStart appends, without
     * ConcurrentModificationException.
     */
    private List<String> taskKeys = new CopyOnWriteArrayList<>();
    private List<MusicDownloadTask> downloadTasks = new CopyOnWriteArrayList<>();

    public static MusicDownloader getInstance() {
        if (instance == null) {
            synchronized (MusicDownloader.class) {
                if (instance == null) {
                    instance = new MusicDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * 下载指定音乐
     *
     * @param model    音乐对象
     * @param callBack 下载回调
     */
    public void download(LiveMusicModel model, MusicDownloadListener callBack) {
        // A model without an audio URL is ignored, and the callback is never invoked.
        if (TextUtils.isEmpty(model.audio_url)) {
            return;
        }

        String fileName = getFileName(model.audio_url);
        String basePath = getBasePath();
        // The cache is checked by file name alone, so two URLs with the same last segment, such as
        // a/song.mp3 and b/song.mp3, map to one cached file.
        if (isFileExists(fileName)) {
            Logger.infoRecord(true, "LIVE_MUSIC_LOG File aleady exists songname = " + model.getSongName() + " filename = " + fileName);
            if (callBack != null) {
                callBack.onDownloadComplete(model);
            }
            return;
        }
        ReqDonwloadParam param = new ReqDonwloadParam(model.audio_url);
        param.fileName = fileName;
        param.folder = basePath;
        Logger.infoRecord(true, "LiveMusic download music before file path = " + basePath);
        // subscribe() with no arguments starts the download. Results come only through the
        // MusicDownloadTask callbacks.
        DownloadManager2.download(new MusicDownloadTask(model, callBack), param).subscribe();

    }

    /**
     * 获取当前下载文件存放的地址
     */
    public String getBasePath() {
        // Ends with a separator so that callers can append a file name directly, as getLocalPath
        // and isFileExists do.
        return cacheConfig.getRootDir().getAbsolutePath() + File.separator;
    }

    public String getLocalPath(LiveMusicModel model) {
        if (model == null) {
            return null;
        }
        String fileName = getFileName(model.audio_url);
        // The path is built whether or not the file exists; callers check existence separately.
        String localPath = getBasePath() + fileName;
        return localPath;
    }

    /**
     * 判断文件是否存在
     */
    public boolean isFileExists(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        String path = getBasePath() + fileName;
        File file = new File(path);
        return file.exists();
    }

    public String getFileName(String url) {
        String name = url;
        if (TextUtils.isEmpty(url)) {
            name = "";
        } else {
            // Example: "a/b/track01.mp3" splits into a last segment "track01.mp3". For "a/b/",
            // split drops trailing empty strings and yields "b". For "/" the array is empty,
            // lastIndex is -1, and the URL itself is returned.
            String[] strs = url.split("/");
            int lastIndex = strs.length - 1;
            if (lastIndex >= 0) {
                name = strs[lastIndex];
            }
        }
        return name;
    }

    /**
     * 取消所有的下载
     */
    public void cancelAll() {
        // Only tasks that have reached onStart with a non-empty key are known here, so only those
        // are cancelled and detached.
        if (!CollectionUtils.isEmpty(taskKeys)) {
            for (String taskKey : taskKeys) {
                DownloadManager2.cancel(taskKey);
            }
            taskKeys.clear();

            for (int i = 0; i < downloadTasks.size(); i++) {
                // Clearing the listener turns later progress, finish and error callbacks into
                // no-ops, because each of them checks listener for null.
                downloadTasks.get(i).listener = null;
            }
            downloadTasks.clear();
        }
    }

    /**
     * 音乐下载进度回调
     */
    public interface MusicDownloadListener {
        void onDownloadProgress(LiveMusicModel model, float progress);

        void onDownloadComplete(LiveMusicModel model);

        void onDownloadFailed(LiveMusicModel model);
    }

    private class MusicDownloadTask extends DownloadCallback {

        /**
         * Left non-private and mutable so that cancelAll can detach it.
         */
        MusicDownloadListener listener;
        LiveMusicModel model;

        public MusicDownloadTask(LiveMusicModel model, MusicDownloadListener listener) {
            this.listener = listener;
            this.model = model;
        }


        @Override
        public void onStart(String taskKey) {
            super.onStart(taskKey);
            // A task with an empty key is not recorded, so cancelAll cannot reach it.
            if (!TextUtils.isEmpty(taskKey)) {
                taskKeys.add(taskKey);
                downloadTasks.add(this);
            }
        }

        @Override
        public void onProgress(DownloadTask downloadInfo) {
            if (model != null && listener != null) {
                listener.onDownloadProgress(model, downloadInfo.getProgress());
            }
        }

        @Override
        public void onFinish(DownloadTask downloadInfo) {
            if (model != null) {
                if (downloadInfo != null) {
                    Logger.infoRecord(true, "LiveMusic download music Finish file path = " + downloadInfo.getTargetPath());
                }
                // Completion is only reported. The task stays in taskKeys and downloadTasks until
                // cancelAll clears them.
                if (listener != null) {
                    listener.onDownloadComplete(model);

                }
            }
        }

        @Override
        public void onError(DownloadTask downloadInfo, String errorMsg, Exception e) {
            if (model != null) {
                if (downloadInfo != null) {
                    Logger.infoRecord(true, "LiveMusic download music error msg = " + errorMsg + " targetPath=" + downloadInfo.getTargetPath());
                }
                if (listener != null) {
                    listener.onDownloadFailed(model);

                }
            }
        }

    }


}
