/*
 * Dispatches upload events: each Message carries a MessageBean whose state is first written onto
 * its UploadInfo. The event then goes to the handler-wide listener, if one is set, and afterwards
 * to the listener stored on that UploadInfo.
 */
package com.quavatro.cyvozo.network.upload;

import android.os.Handler;
import android.os.Message;

/**
 * 上传消息处理器
 */
public class UploadHandler extends Handler {
    private UploadTaskListener listener;

    /**
     * Payload placed in Message.obj; state uses the codes listed in dispatch, and data reaches
     * onSuccess only in state 3.
     */
    public static class MessageBean<T> {
        public UploadInfo uploadInfo;
        public int state;
        public String errorMsg;
        public Exception exception;
        public T data;
    }

    @Override
    public void handleMessage(Message msg) {
        MessageBean messageBean = (MessageBean) msg.obj;
        // A message without a bean is dropped with no callback.
        if (messageBean == null) return;

        UploadInfo downloadInfo = messageBean.uploadInfo;
        if (downloadInfo != null) {
            downloadInfo.setState(messageBean.state);
        }

        String errorMsg = messageBean.errorMsg;
        Exception e = messageBean.exception;
        Object t = messageBean.data;

        //分发到全局的回调
        if (listener != null) {
            dispatch(listener, downloadInfo, t, errorMsg, e);
        }

        // 分发到具体请求的回调
        if (downloadInfo != null) {
            UploadTaskListener callback = downloadInfo.getListener();
            if (callback != null) {
                dispatch(callback, downloadInfo, t, errorMsg, e);
            }
        }
    }

    /**
     * Every known state reports progress first. State 3 then calls onSuccess only when data is
     * non-null, and state 4 calls onError; for example, a state-3 message with null data produces
     * just onProgress. Codes outside 0 to 4 produce no callback at all.
     */
    private void dispatch(UploadTaskListener listener, UploadInfo uploadInfo, Object data, String errorMsg, Exception e) {
        // 状态：0 初始，1 等待，2 上传中，3 成功，4 失败
        switch (uploadInfo.getState()) {
            case 0:
                listener.onProgress(uploadInfo);
                break;
            case 1:
                listener.onProgress(uploadInfo);
                break;
            case 2:
                listener.onProgress(uploadInfo);
                break;

            case 3:
                listener.onProgress(uploadInfo);
                if (data != null) {
                    listener.onSuccess(data);
                }
                break;

            case 4:
                listener.onProgress(uploadInfo);
                listener.onError(uploadInfo, errorMsg, e);
                break;
        }
    }

}
