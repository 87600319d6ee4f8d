package com.quavatro.cyvozo.network.upload;

/**
 * No-op by default. Subclasses override onProgress to receive updates.
 */
public abstract class UploadProgressListener<T> {

    public UploadProgressListener() {

    }

    /**
     * @param currentSize  当前上传或下载的大小，单位为字节
     * @param totalSize    总大小，单位为字节
     * @param progress     当前上传或下载的进度 0~1
     * @param networkSpeed 瞬时网速,B/S
     */
    public void onProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

    }
}
