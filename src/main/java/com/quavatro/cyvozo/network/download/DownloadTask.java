/*
 * Runs one resumable HTTP download in the background and reports each state change. Constructing a
 * task records the listener on its DownloadInfo and starts the task on the shared download pool.
 * onPreExecute marks it WAITING. doInBackground then requests the remaining bytes with a Range
 * header, checks the reported length against the record and writes from the saved position.
 * ProgressRandomAccessFile updates length, speed and progress as bytes land. Every state goes
 * through postState, which saves the record and then sends it to DownloadHandler. Views made by of
 * wrap a record without running anything.
 */
package com.quavatro.cyvozo.network.download;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.network.download.task.BackgroundTask;
import com.quavatro.cyvozo.network.http.RequestBuilders;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Response;

// 下载状态：0 初始，1 准备，2 下载中，3 暂停，4 完成，5 出错
public class DownloadTask extends BackgroundTask<Void, DownloadInfo, DownloadInfo> {

    private static final String TAG = DownloadTask.class.getSimpleName();
    /**
     * The shared record: this task, DownloadManager and the handler all read and change the same
     * instance.
     */
    private DownloadInfo downloadInfo;
    private DownloadHandler handler;
    /**
     * Set when the transfer begins; speed is measured from here.
     */
    private long startTime;
    /**
     * When true, onPreExecute clears the saved progress once before the transfer.
     */
    private boolean isRestart;
    /**
     * Chooses the stored state after a cancelled transfer: PAUSE when true, NONE when false.
     * cancelDownload clears it.
     */
    private boolean pausing;

    public DownloadTask(DownloadInfo downloadInfo, boolean isReset, DownloadListener2 listener) {
        //记录下当前的DownloadInfo引用
        this.downloadInfo = downloadInfo;
        this.isRestart = isReset;
        //记录下当前的DownLoadListener引用
        downloadInfo.setListener(listener);
        // DownloadManager.init must have run first, or the handler and the thread pool are missing
        // here.
        handler = DownloadManager.getInstance().getDownloadHandler();
        //开始在线程池中执行当前的任务
        executeOnExecutor(DownloadManager.getInstance().getThreadPools().getThreadPool());
    }

    /**
     * A view of a record that no task runs any more (finished before, loaded from the database):
     * it reads the record and starts nothing.
     */
    private DownloadTask(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        handler = DownloadManager.getInstance().getDownloadHandler();
    }

    /**
     * The task of a record as DownloadManager2's callers see it: its running task, or a view of it.
     */
    static DownloadTask of(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return null;
        }
        // Returns the record's running task when it has one, otherwise a view that never executes.
        DownloadTask task = downloadInfo.getTask();
        return task != null ? task : new DownloadTask(downloadInfo);
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public String getTaskKey() {
        return downloadInfo.getTaskKey();
    }

    public String getUrl() {
        return downloadInfo.getUrl();
    }

    public String getFolder() {
        return downloadInfo.getTargetFolder();
    }

    public String getFileName() {
        return downloadInfo.getFileName();
    }

    public String getFilePath() {
        return downloadInfo.getFilePath();
    }

    public String getTargetPath() {
        return downloadInfo.getTargetPath();
    }

    public float getProgress() {
        return downloadInfo.getProgress();
    }

    public int getState() {
        return downloadInfo.getState();
    }

    public boolean isCompleted() {
        return downloadInfo.isCompleted();
    }

    public boolean isSuccess() {
        return downloadInfo.isSuccess();
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        // A task that is not transferring is reset to NONE right away. A running transfer is
        // stopped through the cancel flag, and doInBackground writes its final state.
        if (downloadInfo.getState() == DownloadInfo.PAUSE ||
            downloadInfo.getState() == DownloadInfo.ERROR ||
            downloadInfo.getState() == DownloadInfo.WAITING) {
            downloadInfo.setNetworkSpeed(0);
            downloadInfo.setState(DownloadInfo.NONE);
            postState(null, null, DownloadInfo.NONE);
        } else {
            // A running transfer ends as NONE, not PAUSE, once doInBackground sees the cancel
            // flag.
            pausing = false;
        }

        // The copy loop and doInBackground poll isCancelled, so a transfer stops at the next
        // chunk.
        super.cancel(false);
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute:" + downloadInfo.getFileName());
        //下载之前触发该方法，然后更改下载状态，保存状态，更改回调状态

        DownloadListener2 listener2 = downloadInfo.getListener();
        if (listener2 != null) {
            listener2.onPrepare(downloadInfo);
        }

        // A restart request drops the saved progress before the transfer starts.
        if (isRestart) {
            RequestBuilders.resetDownload(downloadInfo);
            isRestart = false;
        }

        downloadInfo.setNetworkSpeed(0);
        downloadInfo.setState(DownloadInfo.WAITING);
        postState(null, null, DownloadInfo.WAITING);
    }

    @Override protected void onPostExecute(DownloadInfo downloadInfo) {

    }

    @Override
    protected DownloadInfo doInBackground(Void... params) throws IOException {
        //在分线程中进行下载，同样是一开始更改下载状态
        if (!isCancelled()) {
            Log.d(TAG, "doInBackground:" + downloadInfo.getFileName());
            startTime = System.currentTimeMillis();
            downloadInfo.setNetworkSpeed(0);
            downloadInfo.setState(DownloadInfo.DOWNLOADING);
            postState(null, null, DownloadInfo.DOWNLOADING);
            //先获取文件名
            String fileName = downloadInfo.getFileName();

            // An empty file name throws an IllegalAccessError instead of posting an ERROR state.
            if (TextUtils.isEmpty(fileName)) throw new IllegalAccessError("fileName不能为null");
            //得到已完成的位置，如果第一次下载，位置就从0开始，否则就从已完成的位置开始
            long completePos = downloadInfo.getDownloadLength();
            // Only fills in a missing target path; an existing path is kept as it is.
            if (TextUtils.isEmpty(downloadInfo.getTargetPath())) {
                File pathFile = new File(downloadInfo.getTargetFolder());
                if (!pathFile.exists()) pathFile.mkdirs();

                File file = new File(pathFile, fileName);
                downloadInfo.setTargetPath(file.getAbsolutePath());
            }

            // creating directory
            DownloadFileUtils.createFolder(downloadInfo.getTargetFolder());

            File file = new File(downloadInfo.getTargetPath());
            // A saved position beyond the real file or the known total means the record is stale.
            // For example, 5000 recorded but 3000 on disk restarts from 0.
            if (completePos > file.length() || completePos > downloadInfo.getTotalLength()) {
                Log.d(TAG, "doInBackground: file.length():" + file.length());
                //如果缓存位置比实际文件大，那么重新下
                completePos = 0;
                RequestBuilders.resetDownload(downloadInfo);
            }
            Response response;

            // Repeats only through the continue below, when the server's length does not fit the
            // record.
            while (true) {
                try {
                    if (downloadInfo.getRequest() == null) {
                        response = null;
                    } else {

                        // Asks only for the missing bytes, for example bytes=4000- after 4000 are
                        // saved.
                        response = downloadInfo.getRequest().addHeader("RANGE", "bytes=" + completePos + "-").execute();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    downloadInfo.setNetworkSpeed(0);
                    downloadInfo.setState(DownloadInfo.ERROR);
                    postState("网络异常", e, DownloadInfo.ERROR);
                    return downloadInfo;
                }

                // Only a missing response, a 404 or a 5xx fails here; other status codes go on to
                // the length check.
                if (response == null || response.code() == 404 || response.code() >= 500) {
                    if (response != null) response.body().close();
                    downloadInfo.setNetworkSpeed(0);
                    downloadInfo.setState(DownloadInfo.ERROR);
                    postState("服务器数据错误", null, DownloadInfo.ERROR);
                    return downloadInfo;
                }

                // When the range is honoured, this is the remaining length, not the full file
                // size.
                long totalLength = response.body().contentLength();

                if (downloadInfo.getTotalLength() == 0) {
                    downloadInfo.setTotalLength(totalLength);
                } else {
                    // Example: a total of 10000 with 4000 saved expects 6000. A full 10000 reply
                    // means the range was ignored, so progress is cleared and the loop asks again
                    // from 0 with a total of 10000.
                    if (downloadInfo.getTotalLength() != totalLength + completePos) {
                        completePos = 0;
                        RequestBuilders.resetDownload(downloadInfo);
                        downloadInfo.setTotalLength(totalLength);
                        continue;
                    }
                }

                // Nothing is left to fetch when the file already holds every byte.
                if (file.exists() && file.length() == completePos &&
                    completePos == downloadInfo.getTotalLength() && completePos > 0) {
                    downloadInfo.setProgress(1.0f);
                    downloadInfo.setNetworkSpeed(0);
                    downloadInfo.setState(DownloadInfo.FINISH);
                    postState(null, null, DownloadInfo.FINISH);
                    return downloadInfo;
                }

                InputStream is;
                // Its counter starts at completePos, so reported lengths stay absolute file
                // positions.
                RandomAccessFile randomAccessFile =
                    new ProgressRandomAccessFile(file, "rw", completePos);

                // Writing continues after the bytes already on disk.
                randomAccessFile.seek(completePos);
                is = response.body().byteStream();

                try {
                    // writeStream closes the file and the response stream on every path.
                    writeStream(is, randomAccessFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    downloadInfo.setNetworkSpeed(0);
                    downloadInfo.setState(DownloadInfo.ERROR);
                    postState("文件读写异常", e, DownloadInfo.ERROR);
                    return downloadInfo;
                }
                //检测是否需要等待下载,还是直接完成
                if (isCancelled()) {
                    Log.d(TAG, "state: 暂停 " + downloadInfo.getState());
                    downloadInfo.setNetworkSpeed(0);
                    // The posted state is NONE even when the stored state becomes PAUSE.
                    if (pausing) {
                        downloadInfo.setState(DownloadInfo.PAUSE);
                    } else {
                        downloadInfo.setState(DownloadInfo.NONE);
                    }
                    postState(null, null, DownloadInfo.NONE);
                } else if ((file.length() == downloadInfo.getTotalLength()) &&
                           (downloadInfo.getState() == DownloadInfo.DOWNLOADING)) {
                    // Marked complete only if the full length is on disk and the state is still
                    // DOWNLOADING.
                    downloadInfo.setState(DownloadInfo.FINISH);
                    postState(null, null, DownloadInfo.FINISH);
                } else {
                    // Posts ERROR only when the file size disagrees with the counted bytes.
                    if (file.length() != downloadInfo.getDownloadLength()) {
                        downloadInfo.setNetworkSpeed(0);
                        downloadInfo.setState(DownloadInfo.ERROR);
                        postState("未知原因", null, DownloadInfo.ERROR);
                    }
                }
                // One transfer attempt per run; after writing, the loop is left.
                break;
            }
        }
        return downloadInfo;
    }

    private void postState(String message, Exception e, int state) {
        // The record is saved before the message is sent, so the database holds the state being
        // announced.
        DownloadDBManager.INSTANCE.update(downloadInfo);
        DownloadHandler.DownloadMessage downloadMsg = new DownloadHandler.DownloadMessage();
        downloadMsg.downloadInfo = downloadInfo;
        downloadMsg.state = state;
        downloadMsg.errorMsg = message;
        downloadMsg.exception = e;
        // obtainMessage reuses pooled Message objects instead of allocating new ones.
        Message msg = handler.obtainMessage();
        msg.obj = downloadMsg;
        handler.sendMessage(msg);
    }

    private int writeStream(InputStream in, RandomAccessFile out) throws IOException {

        // Returns -1 for missing streams, otherwise the count of bytes written in this call.
        if (in == null || out == null) {
            return -1;
        }

        int downLoadSize = 0;
        byte[] buffer = new byte[8192];
        BufferedInputStream bis;
        bis = new BufferedInputStream(in, buffer.length);

        try {
            int len;
            while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
                // Checked after each read, so cancellation drops at most the chunk just read.
                if (isCancelled()) {
                    break;
                }
                out.write(buffer, 0, len);
                downLoadSize += len;
            }

        } finally {
            // Close failures are only printed, so they cannot hide an exception from the copy.
            try {
                out.close();
                bis.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return downLoadSize;
    }

    /**
     * Tracks both the absolute position and the bytes sent in this session, and turns each write
     * into progress.
     */
    private final class ProgressRandomAccessFile extends RandomAccessFile {
        private long lastNotifyTime;
        private long downloadedBytes = 0;
        private long transferredBytes = 0;

        ProgressRandomAccessFile(File file, String mode, long downloaded) throws FileNotFoundException {
            super(file, mode);
            downloadedBytes = downloaded;
            lastNotifyTime = System.currentTimeMillis();
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
            //实时更新已完成的位置
            long downloaded = downloadedBytes + byteCount;
            transferredBytes += byteCount;
            downloadedBytes = downloaded;
            downloadInfo.setDownloadLength(downloaded);

            // Speed counts only this session's bytes; for example, 500000 bytes in 2000 ms gives
            // 250 bytes per ms.
            long elapsed = System.currentTimeMillis() - startTime;
            //防止网速过快导致的除0异常
            if (elapsed == 0) elapsed += 1;

            long speed = transferredBytes / elapsed;
            //每毫秒多少字节
            downloadInfo.setNetworkSpeed(speed);
            //计算当前的下载进度
            float completeProgress = (downloaded * 1.0f / downloadInfo.getTotalLength());
            // Progress is a fraction of the total; for example, 7500 of 10000 gives 0.75.
            downloadInfo.setProgress(completeProgress);

            long currentTime = System.currentTimeMillis();

            // Limits notices to one per 100 ms, but a write that brings progress to exactly 1
            // always posts.
            if ((currentTime - lastNotifyTime >= 100) || completeProgress == 1) {
                postState(null, null, DownloadInfo.DOWNLOADING);
                lastNotifyTime = System.currentTimeMillis();
            }
        }
    }
}
