/*
 * Builds absolute paths for recorded video and audio files in the record directory, and tries to
 * create that directory on each call. The name parts are joined into the file name. With no parts,
 * or only empty ones, a random UUID plus the extension is used instead: buildAudioPath() gives
 * <dir>/<uuid>.pcm, while buildVideoPath("clip", ".mp4") gives <dir>/clip.mp4.
 */
package com.quavatro.cyvozo.business.room.share.record;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quavatro.cyvozo.common.storage.StorageUtils;

import java.io.File;
import java.util.UUID;

class RecordFileUtils {
    static String buildVideoPath(String... name) {
        StringBuilder builder = joinArgs(name);
        String fileName = builder.length() == 0 ? uniqueName(".mp4") : builder.toString();
        File dir = new File(getRecordDirectory());
        return new File(dir, fileName).getAbsolutePath();
    }

    @NonNull
    private static StringBuilder joinArgs(String[] name) {
        StringBuilder builder = new StringBuilder();
        // A null or empty varargs array yields an empty builder, which the callers treat as no
        // name given.
        if (name != null && name.length > 0) {
            for (String str : name) {
                builder.append(str);
            }
        }
        return builder;
    }

    private static String uniqueName(String s) {
        return UUID.randomUUID().toString() + s;
    }

    static String buildAudioPath(String... name) {
        StringBuilder builder = joinArgs(name);
        String fileName = builder.length() == 0 ? uniqueName(".pcm") : builder.toString();
        File dir = new File(getRecordDirectory());
        return new File(dir, fileName).getAbsolutePath();
    }

    static String getRecordDirectory() {
        return ensureDirectory(StorageUtils.getRecordDirPath());
    }

    private static String ensureDirectory(String dir) {
        // The directory string is returned whatever the creation attempts report.
        if (mkdirsWithRetry(dir)) {
        }
        return dir;
    }

    // tries mkdirs up to five times
    private static boolean mkdirsWithRetry(String dir) {
        int count;
        // A null or empty path returns false without touching the file system. A path that already
        // exists returns true at once; otherwise true comes back only if one of the attempts
        // creates it.
        if (!TextUtils.isEmpty(dir)) {
            File f = new File(dir);
            if (!f.exists()) {
                int count2 = 1;
                do {
                    count = count2;
                    if (f.mkdirs()) {
                        return true;
                    }
                    count2 = count + 1;
                } while (count2 <= 5);
            } else {
                return true;
            }
        }
        return false;
    }
}
