/*
 * Tracks one accompaniment download and passes its events on to listeners. start() builds an
 * AccoDownloadTask, which calls back onStart, onProgress and onError, and finally onComplete or
 * onErrorCode, while the track's lyric file is prefetched alongside. Those callbacks write status,
 * progress and errorMessage, which the getters read. Progress and error events are posted to the
 * main-thread handler, whereas start and completion listeners are called directly. Listeners are
 * held weakly, so one not referenced elsewhere stops receiving events, and delete() removes the
 * finished audio file and the cached lyric.
 */
package com.quavatro.cyvozo.business.room.acco;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.AndroidConfig;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.room.acco.listener.AccoDownloadListener;
import com.quavatro.cyvozo.business.room.acco.drcloader.DrcFileCache;
import com.quavatro.cyvozo.business.room.acco.drcloader.DrcFileLoader;
import com.quavatro.cyvozo.business.room.acco.lyricloader.LrcFileCache;
import com.quavatro.cyvozo.business.room.acco.lyricloader.LrcFileLoader;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoLocalManager;
import com.quavatro.cyvozo.common.audio.FileUtils2;
import com.quavatro.cyvozo.common.fileloader.GifFileLoader;
import com.quavatro.cyvozo.entity.acco.AccoModel;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class AccoDownloadJob {

    /**
     * Highest percentage seen so far, 0 to 100; only onProgress writes it, and only upward.
     */
    private int progress = 0;
    // 0 idle, 2 downloading, 3 complete, 4 failed
    private int status = 0;
    /**
     * Set to a fixed text when a failure is reported, and kept afterwards for getErrorMessage.
     */
    private String errorMessage = "";
    private AccoModel model;
    /**
     * Held weakly so the job does not keep its listeners reachable; each call site checks both the
     * reference and its referent for null.
     */
    private WeakReference<AccoDownloadListener> primaryListener;
    private WeakReference<AccoDownloadListener> secondaryListener;
    private AccoDownloadTask task;
    /**
     * Bound to the main Looper, as jobs are also made off it (the stored songs, loaded on an IO
     * thread). Callbacks from the worker thread are posted here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared runnable serves every progress post; it reads the progress field when it runs, so
     * several queued posts may all report the newest value.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (primaryListener != null && primaryListener.get() != null) {
                primaryListener.get().onDownloadProgress(model.track.id, progress);
            }

            if (secondaryListener != null && secondaryListener.get() != null) {
                secondaryListener.get().onDownloadProgress(model.track.id, progress);
            }
        }
    };


    public AccoDownloadJob(AccoModel model) {
        this.model = model;
    }

    /**
     * The caller must keep its own strong reference, or the listener can be collected and its
     * callbacks are silently dropped.
     */
    public void setListener(AccoDownloadListener listener) {
        primaryListener = new WeakReference<>(listener);
    }

    public AccoModel getModel() {
        return model;
    }

    /**
     * Called from the worker thread when the transfer throws, and from onComplete when the rename
     * fails. A null throwable only sets status 4. Otherwise the last matching type check picks the
     * message and listeners get code -2; after a transfer exception the task also returns -1, so
     * onErrorCode sends a second error with code -1.
     */
    public void onError(final Throwable e) {

        status = 4;
        if (e != null) {
            errorMessage = "下载出错";
            if (e != null && e instanceof NetworkErrorException) {
                errorMessage = "网络异常";
            }

            if (e != null && e instanceof SocketTimeoutException) {
                errorMessage = "Socket连接超时";
            }

            if (e != null && e instanceof ConnectTimeoutException) {
                errorMessage = "Connect连接超时";
            }

            // Posted because this can run on the download thread; errorMessage and progress are
            // read when the post runs.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (primaryListener != null && primaryListener.get() != null) {
                        primaryListener.get().onDownloadError(model.track.id, -2,
                                errorMessage, progress);
                    }

                    if (secondaryListener != null && secondaryListener.get() != null) {
                        secondaryListener.get().onDownloadError(model.track.id, -2,
                                errorMessage, progress);
                    }

                }
            });
        }
    }

    /**
     * Listeners are called directly on the current thread, unlike progress and error events.
     */
    public void onStart() {
        status = 2;
        if (primaryListener != null && primaryListener.get() != null) {
            primaryListener.get().onDownloadStart(model.track.id);
        }

        if (secondaryListener != null && secondaryListener.get() != null) {
            secondaryListener.get().onDownloadStart(model.track.id);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Each call creates a new task and overwrites the field, so stop() reaches only the latest
     * one.
     */
    public void start() {
        task = new AccoDownloadTask(model, this);
        if (AndroidConfig.supportsExecutor) {
            task.executeOnExecutor(RxExecutors.Io);
        } else {
            task.execute2();
        }


        // Lyrics are prefetched with no-op listeners, so their outcome never changes this job's
        // status; hasLyric guarantees type is lrc or drc, so the equals calls below cannot meet
        // null.
        boolean isAccoHasLyric = AccoFileUtils.hasLyric(model);
        if (isAccoHasLyric) {
            if (model.track.lyric.type.equals("lrc")) {
                LrcFileLoader.getInstance(AppContexts.getApplication()).loadGif(AccoFileUtils.getLrcUrl(model),
                        new GifFileLoader.LoadListener() {
                            @Override
                            public void onGifLoaded(String fileLocalPath) {
                            }
                        });
            } else if (model.track.lyric.type.equals("drc")) {

                DrcFileLoader.getInstance(AppContexts.getApplication()).loadGif(AccoFileUtils.getDrcUrl(model),
                        new GifFileLoader.LoadListener() {
                            @Override
                            public void onGifLoaded(String fileLocalPath) {
                            }
                        });

            }
        }

    }

    /**
     * Does nothing before start(); any exception from cancel is printed and swallowed.
     */
    public void stop() {
        try {
            if (task != null) {
                task.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the task's non-zero results: 1 empty or unknown length, 2 temp file creation, 3 opening
     * the output stream, 4 empty URL, 5 flush or close, 6 no free space or unreadable directory, 7
     * file larger than free space, -1 an exception already sent through onError. Zero only sets
     * status 4.
     */
    public void onErrorCode(final int errorCode) {
        status = 4;
        if (errorCode != 0) {
            errorMessage = "未知错误";
            switch (errorCode) {
                case 1:
                    errorMessage = "下载内容为空";
                    break;
                case 4:
                    errorMessage = "下载地址为空";
                    break;
                case 5:
                    errorMessage = "关闭输出流失败";
                    break;
                case 2:
                    errorMessage = "在创建临时文件的时候失败";
                    break;
                case 3:
                    errorMessage = "在将临时文件转换成输出流的时候失败";
                    break;
                case 0:
                    errorMessage = "下载正常完成";
                    break;
                case -1:
                    errorMessage = "下载出错-这种错误往往不用处理 只是知道出错了，应该会在其他地方处理";
                    break;

                case 6:
                    errorMessage = "SD卡不可用";
                    // Codes 6 and 7 also show a toast at once, on the thread that delivered the
                    // result.
                    ToastUtil.show(AppContexts.getString4(R.string.acco_download_sdcard_unavailable));
                    break;

                case 7:
                    errorMessage = "SD卡存储空间不足";
                    ToastUtil.show(AppContexts.getString4(R.string.acco_download_no_memory));
                    break;

                default:
                    errorMessage = "未知错误";
                    break;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (primaryListener != null && primaryListener.get() != null) {
                        primaryListener.get().onDownloadError(model.track.id, errorCode, errorMessage, progress);
                    }


                    if (secondaryListener != null && secondaryListener.get() != null) {
                        secondaryListener.get().onDownloadError(model.track.id, errorCode, errorMessage, progress);
                    }
                }
            });
        }
    }

    /**
     * A post is made only when the percentage rises: a 10 MB file read in 1 KB chunks calls this
     * about 10,240 times but posts at most 100.
     */
    public void onProgress(long cl, long ct, long progress) {

        if (progress > this.progress) {
            this.progress = (int) progress;
            handler.post(progressRunnable);

        }

    }

    public void onComplete() {
        status = 3;
        // move the finished temp file to its final name
        File file = FileUtils2.rename(AccoFileUtils.getDownloadDir(), AccoFileUtils.getTempFileName(model),
                AccoFileUtils.getFileName(model), true);

        // A null rename result is accepted when the final file already exists; otherwise onError
        // turns status 3 into 4, sends the generic message with code -2, and no completion is
        // reported.
        if (file == null && !AccoFileUtils.isAudioDownloaded(model)) {
            onError(new IOException("rename of downloaded file failed"));
            return;
        }

        if (primaryListener != null && primaryListener.get() != null) {
            primaryListener.get().onDownloadComplete(model.track.id);
        }

        if (secondaryListener != null && secondaryListener.get() != null) {
            secondaryListener.get().onDownloadComplete(model.track.id);
        }

        AccoLocalManager.getInstance().moveAccoToFront(model);
    }

    /**
     * Only the final audio file is removed, not a leftover .tmp, and its delete result is ignored;
     * the lyric is cleared under the same URL key that start() prefetched.
     */
    public void delete() {
        boolean isAccoAvailable = AccoFileUtils.isValidModel(model);
        if (isAccoAvailable) {
            File audioFile = new File(AccoFileUtils.getAudioFilePath(model));
            audioFile.delete();

            boolean isAccoHasLyric = AccoFileUtils.hasLyric(model);
            if (isAccoHasLyric) {

                if (model.track.lyric.type.equals("lrc")) {
                    LrcFileCache fileCache = new LrcFileCache(AppContexts.getApplication());
                    String key = AccoFileUtils.getLrcUrl(model);
                    fileCache.remove(key);
                    fileCache.delete(key);
                } else if (model.track.lyric.type.equals("drc")) {
                    DrcFileCache fileCache = new DrcFileCache(AppContexts.getApplication());
                    String key = AccoFileUtils.getDrcUrl(model);
                    fileCache.remove(key);
                    fileCache.delete(key);
                }


            }
        }

    }


}
