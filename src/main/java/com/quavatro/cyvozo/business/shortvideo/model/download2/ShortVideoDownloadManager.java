/*
 * Downloads music tracks for short videos into the source cache directory, preferring the encoded
 * variant saved with a "MIX_" prefix, and answers whether a track still needs downloading and
 * which file should be played. A single shared instance keeps the keys of started downloads and
 * the callbacks that hold listeners. Each new downloadMusic call first cancels earlier pending
 * downloads and detaches their listeners, so only the latest request reports back. needsDownload
 * and getPlayablePath are static and rely only on task state and files on disk. Both find files
 * through the same name built by getMusicFileName.
 */
package com.quavatro.cyvozo.business.shortvideo.model.download2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.network.download.DownloadCallback;
import com.quavatro.cyvozo.network.download.DownloadInfo;
import com.quavatro.cyvozo.network.download.DownloadManager;
import com.quavatro.cyvozo.network.download.DownloadManager2;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShortVideoDownloadManager {

    private static final String TAG = ShortVideoDownloadManager.class.getSimpleName();
    /**
     * The field is volatile, so the double-checked locking in getInstance hands out an instance
     * only after it is fully built.
     */
    private static volatile ShortVideoDownloadManager instance;
    private List<String> taskKeys;
    /**
     * Task keys recorded by onTaskCreated; the next downloadMusic or cancelAll cancels these
     * downloads.
     */
    private List<String> pendingTaskKeys;
    /**
     * Callbacks that carry a non-null listener; their listeners are set to null when pending
     * downloads are cancelled, so a superseded download can no longer call back.
     */
    private List<MusicDownloadCallback> downloadCallbacks;

    /**
     * The lists are copy-on-write, so callbacks can add entries while the cancel loops read them
     * by index.
     */
    public ShortVideoDownloadManager() {
        taskKeys = new CopyOnWriteArrayList();
        pendingTaskKeys = new CopyOnWriteArrayList();
        downloadCallbacks = new CopyOnWriteArrayList();
    }

    public static ShortVideoDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ShortVideoDownloadManager.class) {
                if (instance == null) {
                    instance = new ShortVideoDownloadManager();
                }
            }
        }
        return instance;
    }

    public void downloadMusic(ShortVideoMusicModel model, MusicDownloadListener mListener) {
        // The call needs a non-empty dm_url even when encode_url is what actually gets downloaded;
        // otherwise it does nothing and the listener is never called.
        if (model != null && !TextUtils.isEmpty(model.dm_url)) {
            StringBuffer targetUrl = new StringBuffer();
            String fileName;
            // When an encoded URL exists, it is downloaded under the "MIX_" file name, and
            // onFailed may later retry with dm_url.
            if (!TextUtils.isEmpty(model.encode_url)) {
                fileName = "MIX_" + getMusicFileName(model);
                if (model.encode_url.startsWith("http")) {
                    targetUrl.append(model.encode_url);
                } else {
                    // A relative path with no music domain configured ends the call silently,
                    // without cancelling anything or notifying the listener.
                    if (TextUtils.isEmpty(RecordResourceManager.getInstance().musicDomain)) {
                        return;
                    }

                    // The domain and the path are joined as they are, with no separator added, so
                    // the domain must end where the path begins.
                    targetUrl.append(RecordResourceManager.getInstance().musicDomain);
                    targetUrl.append(model.encode_url);
                }
            } else {
                fileName = getMusicFileName(model);
                if (model.dm_url.startsWith("http")) {
                    targetUrl.append(model.dm_url);
                } else {
                    if (TextUtils.isEmpty(RecordResourceManager.getInstance().musicDomain)) {
                        return;
                    }
                    targetUrl.append(RecordResourceManager.getInstance().musicDomain);
                    targetUrl.append(model.dm_url);
                }
            }
            // For example, a title "Song", singer "Amy" and id 7 give the cache-dir path
            // "Song_Amy_7", or "MIX_Song_Amy_7" for an encoded download.
            String targetPath = VideoPaths.getSourceCacheDir() + fileName;
            ReqDonwloadParam param = new ReqDonwloadParam(targetUrl.toString(), targetPath);
            param.folder = VideoPaths.getSourceCacheDir();
            param.fileName = fileName;
            // The model's fileName is set to the target path before the download starts, so
            // listeners and MusicModelImpl.playPendingMusic see a non-empty path when success
            // arrives.
            model.fileName = targetPath;
            // This must run before the new callback is built on the next line, because the
            // constructor adds that callback to downloadCallbacks; reversed, it would detach the
            // callback for this very request.
            cancelPendingDownloads();
            DownloadManager2.download(new MusicDownloadCallback(model, mListener), param).subscribe(new DefaultSubscriber("ShortVideoDownloadManager downloadShortVideoMusic()"));
        }
    }

    /**
     * This cancels only the keys in taskKeys and then empties the list; listeners are left
     * untouched.
     */
    private void cancelAllTasks() {
        if (taskKeys != null) {
            for (int i = 0; i < taskKeys.size(); ++i) {
                DownloadManager2.cancel(taskKeys.get(i));
            }
            taskKeys.clear();
        }
    }

    private void cancelPendingDownloads() {
        // Listeners are detached only when at least one pending key exists; callbacks whose task
        // never reported a key stay attached.
        if (!CollectionUtils.isEmpty(pendingTaskKeys)) {
            int i;
            for (i = 0; i < pendingTaskKeys.size(); ++i) {
                DownloadManager2.cancel(pendingTaskKeys.get(i));
            }
            pendingTaskKeys.clear();
            // Setting listener to null silences progress, success and failure reports, and also
            // stops onFailed from retrying.
            for (i = 0; i < downloadCallbacks.size(); ++i) {
                (downloadCallbacks.get(i)).listener = null;
            }
            downloadCallbacks.clear();
        }
    }

    /**
     * Cancels both key lists and detaches every tracked listener.
     */
    public void cancelAll() {
        cancelAllTasks();
        cancelPendingDownloads();
    }

    /**
     * 判断是否下载
     */
    public static boolean needsDownload(ShortVideoMusicModel model) {
        // For a null model this returns false. A local track needs downloading only when its file
        // is missing.
        boolean needs = false;
        if (model == null) {
            needs = false;
        } else {
            if (model.isLocal) {
                String filePath = model.fileName;
                File file = new File(filePath);
                if (file.exists()) {
                    needs = false;
                } else {
                    needs = true;
                }
            } else {
                // Remote tracks are checked under both names, and the tasks are looked up in
                // DownloadManager by their full target path.
                String filePath = VideoPaths.getSourceCacheDir() + getMusicFileName(model);
                String mixFilePath = VideoPaths.getSourceCacheDir() + "MIX_" + getMusicFileName(model);
                DownloadTask task = DownloadManager.getInstance().getTask(filePath);
                DownloadTask mixTask = DownloadManager.getInstance().getTask(mixFilePath);
                // A finished "MIX_" task wins over the plain one, but its file must still exist on
                // disk. If neither task is finished, the track needs downloading even when a file
                // is already present.
                if (mixTask != null && mixTask.getState() == DownloadInfo.FINISH) {
                    File mixFile = new File(mixFilePath);
                    if (mixFile.exists()) {
                        needs = false;
                    } else {
                        needs = true;
                    }
                } else if (task != null && task.getState() == DownloadInfo.FINISH) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        needs = false;
                    } else {
                        needs = true;
                    }
                } else {
                    needs = true;
                }
            }
        }
        return needs;
    }

    /**
     * Mutates fileName and playPath. Returns null for a null model and "" when the remote plain
     * file is missing. For a MIX_ file, a copy with the plain name is made under the live dir.
     * playPath points to that file and fileName to the MIX_ file.
     */
    public static String getPlayablePath(ShortVideoMusicModel musicModel) {
        // The "MIX_" file is checked first, so when both files exist the encoded copy is the one
        // played.
        String filePath = null;
        if (musicModel == null) {
            filePath = null;
        } else {
            if (musicModel.isLocal) {
                musicModel.playPath = musicModel.fileName;
                filePath = musicModel.fileName;
            } else {
                String fileName = getMusicFileName(musicModel);
                filePath = VideoPaths.getSourceCacheDir() + fileName;
                String mixFilePath = VideoPaths.getSourceCacheDir() + "MIX_" + fileName;
                File mixFile = new File(mixFilePath);
                if (mixFile.exists()) {
                    // The copy goes into a fixed subfolder of the live directory, which is created
                    // first so that createNewFile has a parent.
                    String liveDir = VideoPaths.getLiveDir() + File.separator + "cisum" + File.separator;
                    StoragePaths.createDirs(liveDir);
                    File toMixFile = new File(liveDir, fileName);
                    // An existing copy with the plain name is reused as it is, without comparing
                    // it to the "MIX_" file.
                    if (!toMixFile.exists()) {
                        try {
                            toMixFile.createNewFile();
                            boolean result = ImageLoader.copyFile(mixFile, toMixFile);
                            if (!result) {
                                toMixFile.delete();
                                ToastUtils.show("文件无法播放");
                                return null;
                            }
                        } catch (IOException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    musicModel.playPath = liveDir + fileName;
                    musicModel.fileName = mixFilePath;
                    filePath = liveDir + fileName;
                } else {
                    // When only the plain cached file exists, fileName and playPath both point to
                    // it. When neither file exists, the model stays unchanged.
                    File srcFile = new File(filePath);
                    if (srcFile.exists()) {
                        musicModel.fileName = filePath;
                        musicModel.playPath = musicModel.fileName;
                    } else {
                        filePath = "";
                    }
                }
            }
        }

        return filePath;
    }


    public static String getMusicFileName(ShortVideoMusicModel musicModel) {
        if (musicModel == null) {
            return null;
        } else {
            // Null fields appear as the text "null" through string concatenation. Slashes and
            // backslashes become underscores, so "A/B", "C", 7 gives "A_B_C_7", which stays a
            // single path segment.
            String fileName = musicModel.title + "_" + musicModel.singer + "_" + musicModel.dm_music_id;
            return fileName.replace('/', '_').replace('\\', '_');
        }
    }

    private class MusicDownloadCallback extends DownloadCallback {
        /**
         * Guards against onComplete firing more than once, so onDownloadSuccess is reported at
         * most once per callback.
         */
        private boolean finished = false;
        private ShortVideoMusicModel music;
        /**
         * The field is public so that cancelPendingDownloads can set it to null from the outer
         * class.
         */
        public MusicDownloadListener listener;

        /**
         * A callback without a listener is not tracked, because there is nothing to detach.
         */
        MusicDownloadCallback(ShortVideoMusicModel musicModel, MusicDownloadListener mListener) {
            this.music = musicModel;
            this.listener = mListener;
            if (mListener != null && downloadCallbacks != null) {
                downloadCallbacks.add(this);
            }

        }

        @Override
        public void onTaskCreated(String taskKey) {
            super.onTaskCreated(taskKey);
            // The key is recorded so that the next download request can cancel this task.
            if (!TextUtils.isEmpty(taskKey)) {
                pendingTaskKeys.add(taskKey);
            }

        }

        @Override
        public void onProgress(DownloadTask downloadinfo) {
            if (downloadinfo != null && this.music != null && this.listener != null) {
                this.listener.onDownloadProgress(this.music, downloadinfo.getProgress());
            }

        }

        @Override
        public void onComplete(DownloadTask downloadinfo) {
            // With a null music model, the callback is only marked finished and nothing is
            // reported.
            if (this.music == null) {
                this.finished = true;
            } else {
                if (this.listener != null && !this.finished) {
                    this.listener.onDownloadSuccess(this.music);
                }

                this.finished = true;
            }
        }

        @Override
        public void onFailed(DownloadTask downloadinfo, String error, Exception exception) {
            // Failure is reported before any retry, so a listener can see onDownloadFailed and
            // still receive onDownloadSuccess later from the plain-URL download.
            if (this.listener != null) {
                this.listener.onDownloadFailed(this.music);
            }
            // Clearing encode_url means the retry builds the plain file name and the dm_url
            // address, and it can retry only once. The retry also cancels other pending downloads.
            if (this.music != null && this.listener != null && !TextUtils.isEmpty(this.music.encode_url)) {
                this.music.encode_url = null;
                downloadMusic(this.music, this.listener);
            }
        }
    }
}
