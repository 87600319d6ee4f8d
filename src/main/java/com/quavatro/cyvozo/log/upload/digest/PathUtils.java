package com.quavatro.cyvozo.log.upload.digest;

import android.content.Context;

import java.io.File;

/**
 * Where the log upload keeps its work files: a folder of the app's cache, made when missing.
 */
public class PathUtils {

    public static String getDirPath(Context context) {
        File dir = new File(context.getCacheDir(), "ik_log_upload");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private PathUtils() {
    }
}
