/*
 * Downloads chat voice clips into a per-user audio cache folder and reports each result to a
 * caller's callback. downloadAudio names the file from the MD5 of the link plus ".voc" and hands a
 * request and an inner listener to DownloadClient. The listener records the task key the client
 * reports, keeps itself in a list when it has a callback, and forwards success or failure.
 * cancelAllDownloads uses those two lists to cancel the recorded downloads and detach the
 * callbacks.
 */
package com.quavatro.cyvozo.business.imchat.manager;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.entity.body.AudioFileDownloadModel;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.network.download.DownloadClient;
import com.quavatro.cyvozo.network.download.DownloadInfo;
import com.quavatro.cyvozo.network.download.DownloadListener2;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat中语音下载管理类
 */
public class AudioFileDownloadManager {

    private static final String TAG = AudioFileDownloadManager.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile AudioFileDownloadManager instance;
    /**
     * Keys of added download tasks. Copy-on-write lists let the loops in cancelAllDownloads run
     * over a snapshot even if a listener adds an entry in the meantime.
     */
    private List<String> taskKeys = new CopyOnWriteArrayList<>();
    private List<AudioDownloadTaskListener> downloadTasks = new CopyOnWriteArrayList<>();

    public static AudioFileDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AudioFileDownloadManager.class) {
                if (instance == null) {
                    instance = new AudioFileDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when no key is recorded. Each listener's callback is set to null before the
     * lists are cleared, so a download that still finishes afterwards reaches no caller.
     */
    public void cancelAllDownloads() {
        if (!CollectionUtils.isEmpty(taskKeys)) {
            for (String taskKey : taskKeys) {
                DownloadClient.cancel(taskKey);
            }
            taskKeys.clear();
            for (int i = 0; i < downloadTasks.size(); i++) {
                AudioDownloadTaskListener audioDownloadTaskListener = downloadTasks.get(i);
                audioDownloadTaskListener.listener = null;
            }
            downloadTasks.clear();
        }
    }

    // 下载语音文件，文件名为链接的MD5
    public void downloadAudio(AudioFileDownloadModel fileModel, AudioDownloadCallback listener) {
        if (fileModel == null || TextUtils.isEmpty(fileModel.full_link)) return;
        // The same link always gives the same file name, so downloading one clip twice writes the
        // same file.
        String fileName = Md5Utils.md5OfString(fileModel.full_link) + ".voc";
        ReqDonwloadParam param = new ReqDonwloadParam(fileModel.full_link);
        param.fileName = fileName;
        // The user's contact path is appended to the audio directory by plain string joining.
        param.folder = CacheDirs.getAudioDir() + UserViewHelper.getUserContactPath();

        // The outcome reaches the caller only through the listener's callbacks; the subscriber
        // only starts the request.
        DownloadClient.downloadWithListener(new AudioDownloadTaskListener(fileModel, listener), param)
                .subscribe(new DefaultSubscriber<>("ChatAudioDownloadManager downloadAudioFile()"));
    }

    private class AudioDownloadTaskListener extends DownloadListener2 {
        /**
         * Public so that cancelAllDownloads can detach it; every result callback checks it for
         * null first.
         */
        public AudioDownloadCallback listener;
        private AudioFileDownloadModel audioModel;

        AudioDownloadTaskListener(AudioFileDownloadModel fileModel, AudioDownloadCallback mListener) {
            this.audioModel = fileModel;
            this.listener = mListener;
        }

        @Override
        public void onTaskAdded(String key) {
            super.onTaskAdded(key);
            // Empty keys are not recorded, and the listener is kept only when it has a callback to
            // detach.
            if (!TextUtils.isEmpty(key)) {
                taskKeys.add(key);
                if (listener != null) {
                    downloadTasks.add(this);
                }
            }
        }

        @Override
        public void onProgress(DownloadInfo info) {
        }

        @Override
        public void onSuccess(DownloadInfo info) {
            if (audioModel != null) {
                if (listener != null) {
                    listener.onAudioDownloaded(audioModel);
                }
            }
        }

        @Override
        public void onError(DownloadInfo info, String msg, Exception exception) {
            if (listener != null && audioModel != null) {
                listener.onAudioDownloadFailed(audioModel);
            }
        }
    }

}
