package com.quavatro.cyvozo.network.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the state changes of the downloads to their listeners on the main thread: a finished
 * download to onSuccess, a failed one to onError and the rest to onProgress.
 */
public class DownloadHandler extends Handler {

    public DownloadHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof DownloadMessage)) {
            return;
        }
        DownloadMessage message = (DownloadMessage) msg.obj;
        DownloadInfo info = message.downloadInfo;
        DownloadListener2 listener = info.getListener();
        if (listener == null) {
            return;
        }
        if (message.state == DownloadInfo.FINISH) {
            listener.onProgress(info);
            listener.onSuccess(info);
        } else if (message.state == DownloadInfo.ERROR) {
            listener.onError(info, message.errorMsg, message.exception);
        } else {
            listener.onProgress(info);
        }
    }

    public static class DownloadMessage {
        public DownloadInfo downloadInfo;
        public int state;
        public String errorMsg;
        public Exception exception;
    }
}
