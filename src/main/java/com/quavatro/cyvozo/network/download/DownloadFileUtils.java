package com.quavatro.cyvozo.network.download;

import java.io.File;

/**
 * Files of the downloads.
 */
public final class DownloadFileUtils {

    private DownloadFileUtils() {
    }

    /**
     * Creates the folder and its parents; true when it exists afterwards.
     */
    public static boolean createFolder(String folder) {
        if (folder == null) {
            return false;
        }
        File file = new File(folder);
        return file.isDirectory() || file.mkdirs();
    }
}
