/*
 * Runs one upload in the background and reports its lifecycle. The constructor attaches the
 * listener and starts the task on UploadManager's executor, and onPreExecute marks it prepared.
 * doInBackground executes the request with a ProgressCallback, then parses the response through
 * the listener. Each state change updates the shared UploadInfo and is sent as a MessageBean to
 * UploadManager's UploadHandler.
 */
package com.quavatro.cyvozo.network.upload;

import android.os.Message;

import com.quavatro.cyvozo.network.download.task.BackgroundTask;
import com.quavatro.cyvozo.network.http.ProgressListener;

import okhttp3.Response;

public class UploadTask<T> extends BackgroundTask<Void, UploadInfo, UploadInfo> {
    private UploadInfo taskInfo;
    private UploadHandler handler;

    public UploadTask(UploadInfo downloadInfo, UploadTaskListener<T> uploadListener) {
        this.taskInfo = downloadInfo;
        this.taskInfo.setListener(uploadListener);
        this.handler = UploadManager.getInstance().getUploadHandler();
        // Constructing the task starts it, so the listener and handler must be set before this
        // line.
        this.executeOnExecutor(UploadManager.getInstance().getTaskExecutor(), new Void[0]);
    }

    @Override
    protected void onPreExecute() {
        UploadTaskListener listener = this.taskInfo.getListener();
        if (listener != null) {
            listener.onStart(this.taskInfo);
        }

        this.taskInfo.setNetworkSpeed(0L);
        this.taskInfo.setState(1);
        postState((T) null, null, null, 1);
    }

    @Override
    protected UploadInfo doInBackground(Void... params) {
        // A task cancelled before it runs returns without posting uploading, finished or failed.
        if (this.isCancelled()) {
            return this.taskInfo;
        } else {
            this.taskInfo.setNetworkSpeed(0L);
            this.taskInfo.setState(2);
            postState((T) null, null, null, 2);
            Response response = null;

            try {
                // Any exception from execute ends in state 4 with the network-error text and the
                // exception.
                response = this.taskInfo.getRequest().setUploadCallback(new ProgressCallback()).execute();
            } catch (Exception e) {
                e.printStackTrace();
                this.taskInfo.setNetworkSpeed(0L);
                this.taskInfo.setState(4);
                postState((T) null, "网络异常", e, 4);
                return this.taskInfo;
            }

            if (response.isSuccessful()) {
                try {
                    // The listener's parseResponse builds the typed result; an exception there
                    // becomes state 4 with the parse-error text.
                    T date = (T) this.taskInfo.getListener().parseResponse(response);
                    this.taskInfo.setNetworkSpeed(0L);
                    this.taskInfo.setState(3);
                    postState(date, null, null, 3);
                    return this.taskInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.taskInfo.setNetworkSpeed(0L);
                    this.taskInfo.setState(4);
                    postState((T) null, "解析数据对象出错", e, 4);
                    return this.taskInfo;
                }
            } else {
                // A non-2xx body is closed unread and reported as state 4 without an exception.
                response.body().close();
                this.taskInfo.setNetworkSpeed(0L);
                this.taskInfo.setState(4);
                postState((T) null, "数据返回失败", (Exception) null, 4);
                return this.taskInfo;
            }
        }
    }

    // 状态：1 准备，2 上传中，3 完成，4 失败
    private synchronized void postState(T data, String errorMsg, Exception e, int state) {
        // Synchronized so posts from different threads don't interleave. The message holds the
        // shared UploadInfo itself, so its fields may change before the handler reads them.
        UploadHandler.MessageBean<T> messageBean = new UploadHandler.MessageBean<>();
        messageBean.uploadInfo = this.taskInfo;
        messageBean.errorMsg = errorMsg;
        messageBean.exception = e;
        messageBean.data = data;
        messageBean.state = state;

        Message msg = handler.obtainMessage();
        msg.obj = messageBean;
        handler.sendMessage(msg);
    }

    private class ProgressCallback implements ProgressListener {
        private long lastUpdateTime;

        public ProgressCallback() {
            this.lastUpdateTime = System.currentTimeMillis();
        }

        @Override
        public void onProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            long curTime = System.currentTimeMillis();
            // Forwards at most one state-2 update per 200 ms, plus the one at progress 1.0. For
            // example, reports arriving every 20 ms reach the handler about once every tenth
            // report.
            if (curTime - this.lastUpdateTime >= 200L || progress == 1.0F) {
                UploadTask.this.taskInfo.setState(2);
                UploadTask.this.taskInfo.setUploadLength(currentSize);
                UploadTask.this.taskInfo.setTotalLength(totalSize);
                UploadTask.this.taskInfo.setProgress(progress);
                UploadTask.this.taskInfo.setNetworkSpeed(networkSpeed);
                UploadTask.this.postState((T) null, null, null, 2);
                this.lastUpdateTime = System.currentTimeMillis();
            }

        }
    }
}
