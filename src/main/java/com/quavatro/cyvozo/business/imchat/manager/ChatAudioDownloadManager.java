/*
 * Downloads chat voice files for AudioFileDownloadModel entries through DownloadManager2 and
 * reports the outcome to an AudioDownloadListener. downloadAudio builds the request and hands the
 * downloader a new AudioDownloadCallback for each call. That callback records the downloader's
 * task key in the shared pendingTaskKeys list when the task is added. It drops the key again on
 * success or failure before it notifies the listener.
 */
package com.quavatro.cyvozo.business.imchat.manager;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.imchat.entity.body.AudioFileDownloadModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.network.download.DownloadManager2;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.DownloadTaskListener;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Audio downloader
 */
public class ChatAudioDownloadManager {
    /**
     * Task keys of downloads that were added but have not finished; copy-on-write so callbacks on
     * any thread can change it.
     */
    private List<String> pendingTaskKeys = new CopyOnWriteArrayList<>();

    /**
     * Keeps callbacks that carry a listener referenced while their task runs, until release
     * removes them.
     */
    private List<AudioDownloadCallback> activeCallbacks = new CopyOnWriteArrayList<>();

    private static volatile ChatAudioDownloadManager instance;

    /**
     * Double-checked locking creates one shared instance; the volatile field makes the built
     * instance visible to other threads.
     */
    public static ChatAudioDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ChatAudioDownloadManager.class) {
                if (instance == null) {
                    instance = new ChatAudioDownloadManager();
                }
            }
        }
        return instance;
    }

    private static final String TAG = ChatAudioDownloadManager.class.getSimpleName();

    /**
     * A null model or empty link returns at once, so the listener is never called.
     */
    public void downloadAudio(AudioFileDownloadModel downloadModel, AudioDownloadListener listener) {
        if (downloadModel == null || TextUtils.isEmpty(downloadModel.full_link)) {
            return;
        }

        // Naming the file by the MD5 of the link gives each link one fixed file name, so repeated
        // requests for one link target the same file.
        String fileName = Md5Utils.md5OfString(downloadModel.full_link) + ".voc";
        ReqDonwloadParam param = new ReqDonwloadParam(downloadModel.full_link);
        param.fileName = fileName;//md5 of url
        param.folder = StoragePaths.getBasePath() + CommonUtils.getContactPathSegment();
        DownloadManager2.download(new AudioDownloadCallback(downloadModel, listener), param).subscribe(new DefaultSubscriber("ChatAudioDownloadManager downloadAudioFile()"));
    }

    private class AudioDownloadCallback extends DownloadTaskListener {
        private AudioFileDownloadModel audioModel;

        public AudioDownloadListener listener;

        private String addedTaskKey;

        /**
         * Runs before the listener is told of success or failure; removing a key or callback that
         * was never added leaves the lists as they were.
         */
        private void release() {
            if (addedTaskKey != null) {
                pendingTaskKeys.remove(addedTaskKey);
            }
            activeCallbacks.remove(this);
        }

        AudioDownloadCallback(AudioFileDownloadModel mAudioModel, AudioDownloadListener mListener) {
            this.audioModel = mAudioModel;
            listener = mListener;
        }

        @Override
        public void onTaskAdded(String taskKey) {
            super.onTaskAdded(taskKey);
            // An empty key is neither stored nor tracked, so release has nothing to remove.
            if (!TextUtils.isEmpty(taskKey)) {
                addedTaskKey = taskKey;
                pendingTaskKeys.add(taskKey);
                if (listener != null) {
                    activeCallbacks.add(this);
                }
            }
        }

        @Override
        public void onTaskProgressChanged(DownloadTask downloadInfo) {
        }

        @Override
        public void onTaskSuccess(DownloadTask downloadTask) {
            release();
            if (audioModel != null) {
                if (listener != null) {
                    listener.onDownloadSucceeded(audioModel);
                }
            }
        }

        @Override
        public void onTaskFail(DownloadTask downloadTask, String errorMessage, Exception ex) {
            release();
            if (listener != null && audioModel != null ) {
                listener.onDownloadFailed(audioModel);
            }
        }
    }
}
