package com.quavatro.cyvozo.appupdate.event;

/**
 * The course of the package download: action 1 started, 2 progress (0-100 in progress),
 * 3 downloaded and checked, 4 failed, 5 the installer was opened.
 */
public class DownloadProgressEvent {
    public final int action;
    public final int progress;

    public DownloadProgressEvent(int action, int progress) {
        this.action = action;
        this.progress = progress;
    }
}
