/*
 * Runs one accompaniment download and relays its events to listeners. startDownload launches an
 * AccoDownloadTask with this holder as its callback target and separately fetches the LRC or DRC
 * lyric file. The task's start, progress, error-code and completion calls update the shared
 * status, progress and errorMessage fields, which the getters expose to pollers. Progress and
 * error events are posted through a Handler, while start and completion notify listeners directly
 * on the calling thread. On completion the temporary file is renamed to its final name before
 * listeners hear of it; clearCache later deletes that final file and the lyric cache entry.
 */
package com.quavatro.cyvozo.business.room.acco;

import android.accounts.NetworkErrorException;
import android.os.Handler;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.room.acco.listener.AccoDownloadListener;
import com.quavatro.cyvozo.business.room.acco.drcloader.DrcFileCache;
import com.quavatro.cyvozo.business.room.acco.drcloader.DrcLoader;
import com.quavatro.cyvozo.business.room.acco.lyricloader.LrcFileCache;
import com.quavatro.cyvozo.business.room.acco.lyricloader.LrcLoader;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoDownloadManager;
import com.quavatro.cyvozo.common.fileloader.FileLoader;
import com.quavatro.cyvozo.common.helper.FileUtils2;
import com.quavatro.cyvozo.entity.acco.AccoModel;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Tracks one accompaniment download: its status, its progress in [0,100] and its error text.
 * Events go to at most two listeners, held weakly so a gone listener is skipped and not kept
 * alive. It is the download job the task reports to (AccoDownloadJob under the name the download
 * manager uses), with the task's result code handled here.
 */
public class AccoDownloadHolder extends AccoDownloadJob {
    private AccoModel accoModel;
    private AccoDownloadTask downloadTask;

    private WeakReference<AccoDownloadListener> primaryListener;
    private WeakReference<AccoDownloadListener> secondaryListener;

    // 进度信息
    private int progress = 0; // [0,100]
    // 作业状态信息
    private int status = 0;
    private String errorMessage = "";

    /**
     * Built with the no-argument constructor, so posted runnables run on the looper of the thread
     * that creates this holder.
     */
    private Handler handler = new Handler();

    /**
     * Reads progress when it runs, not when posted, so a late run reports the newest value rather
     * than the one that triggered the post.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (primaryListener != null && primaryListener.get() != null) {
                primaryListener.get().onProgress(accoModel.track.id, progress);
            }
            if (secondaryListener != null && secondaryListener.get() != null) {
                secondaryListener.get().onProgress(accoModel.track.id, progress);
            }
        }
    };

    public AccoDownloadHolder(AccoModel accoModel) {
        super(accoModel);
        this.accoModel = accoModel;
    }

    public void setPrimaryListener(AccoDownloadListener listener) {
        this.primaryListener = new WeakReference<AccoDownloadListener>(listener);
    }

    public void setSecondaryListener(AccoDownloadListener listener) {
        this.secondaryListener = new WeakReference<AccoDownloadListener>(listener);
    }

    public AccoModel getAccoModel() {
        return accoModel;
    }

    /**
     * Status becomes 4 before any check. When several instanceof tests match, the last one sets
     * the message, and every path reports code -2 to listeners together with the progress reached
     * so far.
     */
    public void onError(Throwable err) {
        this.status = 4;
        if (err != null) {
            this.errorMessage = "下载出错";
            if (err != null && err instanceof NetworkErrorException) {
                this.errorMessage = "网络异常";
            }
            if (err != null && err instanceof SocketTimeoutException) {
                this.errorMessage = "Socket连接超时";
            }
            if (err != null && err instanceof ConnectTimeoutException) {
                this.errorMessage = "Connect连接超时";
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (primaryListener != null && primaryListener.get() != null) {
                        primaryListener.get().onError(accoModel.track.id, -2, errorMessage, progress);
                    }
                    if (secondaryListener != null && secondaryListener.get() != null) {
                        secondaryListener.get().onError(accoModel.track.id, -2, errorMessage, progress);
                    }
                }
            });
        }
    }

    /**
     * Sets status 2 and calls listeners synchronously on the calling thread, unlike the posted
     * progress and error events.
     */
    public void onStart() {
        this.status = 2;
        if (primaryListener != null && primaryListener.get() != null) {
            primaryListener.get().onStart(accoModel.track.id);
        }
        if (secondaryListener != null && secondaryListener.get() != null) {
            secondaryListener.get().onStart(accoModel.track.id);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void startDownload() {
        // A new task is built on every call and downloadTask keeps only the latest one, so
        // cancelDownload reaches only that one.
        downloadTask = new AccoDownloadTask(accoModel, this);
        if (AndroidFeatures.useRxExecutors) {
            downloadTask.executeOnExecutor(RxExecutors.Io);
        } else {
            downloadTask.execute();
        }

        // 下载歌词
        boolean isAccoHasLyric = AccoUtils.hasLyric(accoModel);
        // The lyric fetch runs alongside the audio task and its callback ignores the path, so the
        // holder neither waits for nor reports lyric results; hasLyric guarantees the type is
        // exactly lrc or drc here.
        if (isAccoHasLyric) {
            if (accoModel.track.lyric.type.equals("lrc")) {

                LrcLoader lrcLoader = LrcLoader.getInstance(ResourceUtils.getContext());
                lrcLoader.load(AccoUtils.getLrcUrl(accoModel), new FileLoader.LoadCallback() {

                    @Override
                    public void onLoaded(String fileLocalPath) {
                    }
                });
            }
            else if (accoModel.track.lyric.type.equals("drc")) {
                DrcLoader drcLoader = DrcLoader.getInstance(ResourceUtils.getContext());
                drcLoader.load(AccoUtils.getDrcUrl(accoModel), new FileLoader.LoadCallback() {

                    @Override
                    public void onLoaded(String fileLocalPath) {
                    }
                });
            }
        }
    }

    /**
     * Before startDownload, downloadTask is null and nothing happens; exceptions from cancel are
     * printed and swallowed.
     */
    public void cancelDownload() {
        try {
            if (downloadTask != null) {
                downloadTask.cancel(true);
            }
        } catch (Exception e) {

            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onErrorCode(int result) {
        this.status = 4;
        // For result 0 only the status changes and nothing is posted; codes outside -1 to 7 keep
        // the generic unknown-error text.
        if (result != 0) {
            this.errorMessage = "未知错误";
            switch (result) {
                case 0:
                    this.errorMessage = "下载正常完成";
                    break;
                case -1:
                    this.errorMessage = "下载出错-这种错误往往不用处理 只是知道出错了，应该会在其他地方处理";
                    break;
                case 1:
                    this.errorMessage = "下载内容为空";
                    break;
                case 2:
                    this.errorMessage = "在创建临时文件的时候失败";
                    break;
                case 3:
                    this.errorMessage = "在将临时文件转换成输出流的时候失败";
                    break;
                case 4:
                    this.errorMessage = "下载地址为空";
                    break;
                case 5:
                    this.errorMessage = "关闭输出流失败";
                    break;
                case 6:
                    this.errorMessage = "SD卡不可用";
                    // Codes 6 and 7 also show a toast, besides the listener callback.
                    ToastUtils.show(ResourceUtils.getString(R.string.acco_download_sdcard_unavailable));
                    break;
                case 7:
                    this.errorMessage = "SD卡存储空间不足";
                    ToastUtils.show(ResourceUtils.getString(R.string.acco_download_no_memory));
                    break;
            }
            // Listeners get the raw result code, e.g. 7 arrives with the storage-full message and
            // the current progress.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (primaryListener != null && primaryListener.get() != null) {
                        primaryListener.get().onError(accoModel.track.id, result, errorMessage, progress);
                    }
                    if (secondaryListener != null && secondaryListener.get() != null) {
                        secondaryListener.get().onError(accoModel.track.id, result, errorMessage, progress);
                    }
                }
            });
        }
    }

    /**
     * Only forward moves are reported: with progress at 40, a call with 40 or 39 is ignored, while
     * 41 stores 41 and posts one progress event. The long value is cast to int.
     */
    public void onProgress(long downedBytes, long totalBytes, long progress) {
        if (progress > this.progress) {
            this.progress = (int) progress;
            handler.post(progressRunnable);
        }
    }

    public void onComplete() {
        // Status 3 is set before the rename, so a failed rename ends with status 4 once onError
        // runs.
        this.status = 3;
        // 将临时文件重命名为正式文件名
        File file = FileUtils2.renameInDirectory(AccoUtils.getDownloadDirectory(), AccoUtils.getTempFileName(accoModel), AccoUtils.getFileName(accoModel), true);
        // A null rename result is tolerated when the final file already exists, e.g. from an
        // earlier download; only when neither exists is it an error, and then listeners never get
        // onComplete.
        if (file == null && !AccoUtils.isAudioDownloaded(accoModel)) {
            onError(new IOException("rename of downloaded file failed"));
            return;
        }
        if (primaryListener != null && primaryListener.get() != null) {
            primaryListener.get().onComplete(accoModel.track.id);
        }
        if (secondaryListener != null && secondaryListener.get() != null) {
            secondaryListener.get().onComplete(accoModel.track.id);
        }
        // Reached only on the success path, after both listeners have been told.
        AccoDownloadManager.getInstance().promoteJob(this);
    }

    public void clearCache() {
        // An invalid model deletes nothing, lyrics included. The audio removed is the final file
        // name, not the .tmp file.
        boolean isAccoAvailable = AccoUtils.isValid(accoModel);
        if (isAccoAvailable) {
            File accoPath = new File(AccoUtils.getLocalAudioPath(accoModel));
            accoPath.delete();

            // 清除歌词缓存
            boolean isAccoHasLyric = AccoUtils.hasLyric(accoModel);
            if (isAccoHasLyric) {
                if (accoModel.track.lyric.type.equals("lrc")) {
                    LrcFileCache fileCache = new LrcFileCache(ResourceUtils.getContext());
                    String lrcKey = AccoUtils.getLrcUrl(accoModel);
                    // Both remove and delete get the same URL key that startDownload passed to the
                    // loader.
                    fileCache.remove(lrcKey);
                    fileCache.delete(lrcKey);
                }
                else if (accoModel.track.lyric.type.equals("drc")) {
                    DrcFileCache fileCache = new DrcFileCache(ResourceUtils.getContext());
                    String drcKey = AccoUtils.getDrcUrl(accoModel);
                    fileCache.remove(drcKey);
                    fileCache.delete(drcKey);
                }

            }

        }
    }
}
