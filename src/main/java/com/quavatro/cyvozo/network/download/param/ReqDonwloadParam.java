package com.quavatro.cyvozo.network.download.param;

import java.io.File;

/**
 * What to download: the URL, the task's tag (the URL unless set), and the folder and file name it
 * is saved under.
 */
public class ReqDonwloadParam {
    public String requestUrl;
    public String taskTag;
    public String folder;
    public String fileName;

    public ReqDonwloadParam(String url) {
        this.requestUrl = url;
        this.taskTag = url;
    }

    /**
     * Saves to targetPath: its folder and its file name.
     */
    public ReqDonwloadParam(String url, String targetPath) {
        this(url);
        File target = new File(targetPath);
        this.folder = target.getParent();
        this.fileName = target.getName();
    }
}
