package com.quavatro.cyvozo.storage;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.file.FileIO;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

public abstract class ClearStrategy {
    /**
     * A failed delete is only logged, never thrown, so clearing loops go on with the next file.
     */
    static void deleteFile(File f) {
        if(!f.delete()) {
            Log.w("ClearStrategy", "delete file failed, file:" + f);
        }
    }

    @VisibleForTesting
    static final Comparator<File> byLastModified = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            return Long.compare(o1.lastModified(), o2.lastModified());
        }
    };
    /**
     * Orders files newest first by FileIO.timeOf.
     */
    @VisibleForTesting
    static final Comparator<File> byRegisterTimeDesc = Collections.reverseOrder(new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            return Long.compare(FileIO.timeOf(o1), FileIO.timeOf(o2));
        }
    });
    /**
     * Two distinct instances with no behaviour of their own. They differ only by identity.
     */
    public static final ClearStrategy keep = new ClearStrategy() {};
    public static final ClearStrategy discard = new ClearStrategy() {};
}
