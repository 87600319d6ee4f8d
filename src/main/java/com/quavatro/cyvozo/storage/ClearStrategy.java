/*
 * Strategies for freeing space under a root directory. The base clear does nothing, so keep and
 * discard behave alike. OLDEST_FIRST deletes top-level entries in ascending last-modified order
 * until the requested byte count is reached. Every deletion goes through deleteFile, which only
 * logs a failure.
 */
package com.quavatro.cyvozo.storage;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.file.FileIO;
import com.quavatro.cyvozo.base.utils.io.FileUtils2;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public abstract class ClearStrategy {

    /**
     * Frees at least sizeToFree bytes under root, if it can; the base frees nothing.
     */
    void clear(File root, long sizeToFree) {
    }
    static void deleteFile(File f) {
        // A failed delete is logged and otherwise ignored, so callers carry on with the next file.
        if(!f.delete()) {
            Log.w("ClearStrategy", "delete file failed, file:" + f);
        }
    }

    @VisibleForTesting
    static final Comparator<File> byLastModified = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            // Long.compare avoids the overflow that subtracting two timestamps could cause.
            return Long.compare(o1.lastModified(), o2.lastModified());
        }
    };
    @VisibleForTesting
    static final Comparator<File> byRegisterTimeDesc = Collections.reverseOrder(new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            return Long.compare(FileIO.timeOf(o1), FileIO.timeOf(o2));
        }
    });
    public static final ClearStrategy keep = new ClearStrategy() {};
    public static final ClearStrategy discard = new ClearStrategy() {};

    /**
     * Deletes the entries of the root, least recently modified first, until enough is freed.
     */
    public static final ClearStrategy OLDEST_FIRST = new OrderedClear(byLastModified);

    private static final class OrderedClear extends ClearStrategy {
        private final Comparator<File> order;

        OrderedClear(Comparator<File> order) {
            this.order = order;
        }

        @Override
        void clear(File root, long sizeToFree) {
            // listFiles returns null when root is not a readable directory, and then nothing is
            // freed.
            File[] files = root.listFiles();
            if (files == null) {
                return;
            }
            Arrays.sort(files, order);
            long freed = 0;
            for (File f : files) {
                // The check runs before each deletion, so a sizeToFree of 0 deletes nothing. With
                // 100 and sizes 60, 50, 30 in order, the first two go (110 freed) and the 30
                // stays.
                if (freed >= sizeToFree) {
                    break;
                }
                // The size is taken before deleting and is counted even if the delete fails.
                long size = FileUtils2.sizeOf(f);
                // Contents go first because File.delete fails on a non-empty directory.
                FileIO.deleteContents(f);
                deleteFile(f);
                freed += size;
            }
        }
    }
}
