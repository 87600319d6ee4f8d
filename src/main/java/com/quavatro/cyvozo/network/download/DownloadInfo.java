/*
 * Mutable record of one download plus its in-memory links to the request, task and listener. The
 * fields that change during a transfer (lengths, progress, speed, state) are volatile, so a thread
 * reading them sees the latest write; the strings and links are not. DownloadDBManager saves and
 * restores the string, length, progress and state fields only. getDownloadUrl and getFilePath read
 * the same fields as getUrl and getTargetPath, and isCompleted and isSuccess make the same test.
 */
package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.network.http.request.BaseRequest;

/**
 * One download: its URL and tag, where it is saved, how far it got and its state (0 none, 1
 * waiting, 2 downloading, 3 paused, 4 finished, 5 error), with the request, task and listener that
 * run it.
 */
public class DownloadInfo {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private String url;
    private String taskKey;
    private String fileName;
    private String targetFolder;
    private String targetPath;
    /**
     * Being volatile also makes each 64-bit read and write atomic, so another thread never sees
     * half of an updated length.
     */
    private volatile long totalLength;
    private volatile long downloadLength;
    /**
     * Kept as a float but saved as a double; DownloadDBManager reads it back with a default of 0.
     */
    private volatile float progress;
    private volatile long networkSpeed;
    /**
     * Starts at NONE, so a new record counts as neither completed nor successful.
     */
    private volatile int state = NONE;
    /**
     * Not saved; a record loaded from storage gets a new GetRequest for its URL.
     */
    private BaseRequest request;
    private DownloadTask task;
    private DownloadListener2 listener;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Same field as getUrl; there is no separate download URL.
     */
    public String getDownloadUrl() {
        return url;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    /**
     * Same field as getTargetPath.
     */
    public String getFilePath() {
        return targetPath;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * True only in FINISH; ERROR counts as neither completed nor successful.
     */
    public boolean isCompleted() {
        return state == FINISH;
    }

    public boolean isSuccess() {
        return state == FINISH;
    }

    public BaseRequest getRequest() {
        return request;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    public DownloadListener2 getListener() {
        return listener;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        // Prints progress as downloaded/total, for example 512/2048; url and progress are left
        // out.
        return "DownloadInfo{taskKey='" + taskKey + "', state=" + state + ", " + downloadLength + "/" + totalLength
                + ", targetPath='" + targetPath + "'}";
    }
}
