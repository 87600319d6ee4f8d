package com.quavatro.cyvozo.network.download;

import android.text.TextUtils;

import com.quavatro.cyvozo.network.http.RequestBuilders;
import com.quavatro.cyvozo.network.http.request.BaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps one DownloadInfo per task tag and persists each change through DownloadDBManager. States
 * follow the numbering noted on DownloadTask.
 */
public class DownloadManager {
    private List<DownloadInfo> downloadList;
    private DownloadHandler handler;
    private ThreadPools threadPools;
    private static DownloadManager instance = null;

    /**
     * 单例DownloadManager
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {

    }

    /**
     * Safe to call repeatedly, because a non-null handler marks the manager as initialised. Every
     * download request calls it, but only the first call loads the database.
     */
    public synchronized void init() {
        if (handler == null) {
            downloadList = Collections.synchronizedList(new ArrayList<DownloadInfo>());
            handler = new DownloadHandler();
            threadPools = new ThreadPools();
            downloadList = DownloadDBManager.INSTANCE.getAll();
            if (downloadList != null && !downloadList.isEmpty()) {
                for (DownloadInfo downloadInfo : downloadList) {
                    // 上次未结束的任务（准备、下载中、暂停）恢复为初始状态
                    if (downloadInfo.getState() == DownloadInfo.WAITING ||
                        downloadInfo.getState() == DownloadInfo.DOWNLOADING ||
                        downloadInfo.getState() == DownloadInfo.PAUSE) {
                        // No task survives a restart, so WAITING and DOWNLOADING would block
                        // startDownloadTask from creating a new one. Resetting to NONE lets those
                        // records run again.
                        downloadInfo.setState(DownloadInfo.NONE);
                        DownloadDBManager.INSTANCE.replace(downloadInfo);
                    }
                }
            }
        }
    }

    /**
     * A completed record is trusted only if its file still exists with the recorded total length.
     * Otherwise its progress is cleared and it downloads again.
     */
    private synchronized void verifyDownloadFile(DownloadInfo downloadInfo) {
        if (downloadInfo.getState() == DownloadInfo.FINISH) {
            File cacheFile = new File(downloadInfo.getTargetPath());
            if (!cacheFile.exists() || cacheFile.length() != downloadInfo.getTotalLength()) {
                RequestBuilders.resetDownload(downloadInfo);
                downloadInfo.setState(DownloadInfo.NONE);
                DownloadDBManager.INSTANCE.replace(downloadInfo);
            }
        }
    }

    /**
     * 开始下载 默认下载失败重新下载
     */
    public synchronized DownloadInfo startDownload(String fileName, String tag,
                                                   String folder,
                                                   BaseRequest request, DownloadListener2 listener) {

        // false means the task resumes from the saved length instead of clearing it first.
        return startDownloadTask(fileName, tag, folder, request, listener, false);
    }

    /**
     * ext reaches DownloadTask as isReset. When true, onPreExecute clears saved progress before
     * downloading.
     */
    private DownloadInfo startDownloadTask(String fileName, String tag, String folder,
                                           BaseRequest request, DownloadListener2 listener,
                                           boolean ext) {
        //判断这个下载请求是否存在
        DownloadInfo downloadInfo = findDownloadInfo(tag);

        if (downloadInfo == null) {
            File down_file = new File(folder, fileName);
            //不存在则创建一个新的DownloadInfo实例
            downloadInfo = new DownloadInfo();
            downloadInfo.setUrl(request.getOriginUrl());
            downloadInfo.setTaskKey(tag);
            downloadInfo.setFileName(fileName);
            downloadInfo.setRequest(request);
            downloadInfo.setState(DownloadInfo.NONE);
            downloadInfo.setTargetFolder(folder);
            downloadInfo.setTargetPath(down_file.getAbsolutePath());
            DownloadDBManager.INSTANCE.replace(downloadInfo);
            //将这个请求添加到任务队列中
            downloadList.add(downloadInfo);
        } else {

            // Same tag with a new name or folder goes back to NONE, but the recorded length is
            // kept. DownloadTask resets it if the new file is shorter.
            if (!TextUtils.equals(downloadInfo.getFileName(), fileName) ||
                !TextUtils.equals(downloadInfo.getTargetFolder(), folder)) {
                cancelDownload(tag);
                File down_file = new File(folder, fileName);
                downloadInfo.setFileName(fileName);
                downloadInfo.setTargetFolder(folder);
                downloadInfo.setTargetPath(down_file.getAbsolutePath());
                downloadInfo.setState(DownloadInfo.NONE);
                DownloadDBManager.INSTANCE.replace(downloadInfo);
            }
        }

        verifyDownloadFile(downloadInfo);

        // Only initial, paused or failed records get a new DownloadTask. In WAITING and
        // DOWNLOADING a task is already running and the same record is returned, and FINISH is
        // done.
        if (downloadInfo.getState() == DownloadInfo.NONE ||
            downloadInfo.getState() == DownloadInfo.PAUSE ||
            downloadInfo.getState() == DownloadInfo.ERROR) {
            DownloadTask task = new DownloadTask(downloadInfo, ext, listener);
            downloadInfo.setTask(task);
        }

        return downloadInfo;
    }

    /**
     * 取消下载
     */
    public synchronized void cancelDownload(String tag) {
        DownloadInfo downloadInfo = findDownloadInfo(tag);

        // Records in NONE or FINISH have no transfer to stop.
        if (downloadInfo != null && downloadInfo.getState() != DownloadInfo.NONE &&
            downloadInfo.getState() != DownloadInfo.FINISH) {
            if (downloadInfo.getTask() != null) {
                downloadInfo.getTask().cancelDownload();
            }
        }
    }


    /**
     * @param tag 下载id
     * @return 列表中存在返回对象，不存在返回null
     */
    public synchronized DownloadInfo findDownloadInfo(String tag) {
        // The list is null until init runs. tag must be non-null, because equals is called on it.
        if (downloadList != null) {
            for (DownloadInfo downloadInfo : downloadList) {
                if (tag.equals(downloadInfo.getTaskKey())) {
                    return downloadInfo;
                }
            }
        }
        return null;
    }

    /**
     * Loads the saved records (the same as init) so that getTask and getDownloadInfo find them.
     */
    public void loadTasks() {
        init();
    }

    /**
     * The task of the record under tag, or null.
     */
    public synchronized DownloadTask getDownloadInfo(String tag) {
        return tag == null ? null : DownloadTask.of(findDownloadInfo(tag));
    }

    /**
     * The task of the record saved at targetPath (its state tells whether the file is complete),
     * or null when no record has that path.
     */
    public synchronized DownloadTask getTask(String targetPath) {
        if (downloadList != null && targetPath != null) {
            for (DownloadInfo downloadInfo : downloadList) {
                if (targetPath.equals(downloadInfo.getTargetPath())) {
                    return DownloadTask.of(downloadInfo);
                }
            }
        }
        return null;
    }

    public ThreadPools getThreadPools() {
        return threadPools;
    }

    public DownloadHandler getDownloadHandler() {
        return handler;
    }
}
