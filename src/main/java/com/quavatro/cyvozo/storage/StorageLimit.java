package com.quavatro.cyvozo.storage;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * accepts decides whether clear should run for a file or directory. clear frees space under a
 * root.
 */
public interface StorageLimit {
    /**
     * Should the file be deleted according to the criteria
     * @param file this may be a directory or a file. <strong>Do not modify content of the file</strong>.
     */
    @WorkerThread
    boolean accepts(@NonNull File file);

    /**
     * 清理文件空间，请注意保证在此过程中不能批量的操作文件
     */
    @WorkerThread
    void clear(@NonNull File root);

    /**
     * Accepts when any child accepts. With an empty list it never accepts.
     */
    class CompositeLimit implements StorageLimit {

        private final List<StorageLimit> limits;

        CompositeLimit(@NonNull List<StorageLimit> limits) {
            // A read-only view of the given list, not a copy.
            this.limits = Collections.unmodifiableList(limits);
        }

        @Override
        public boolean accepts(@NonNull File file) {
            for (StorageLimit limit : limits) {
                if (limit.accepts(file)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void clear(@NonNull File root) {
            for (StorageLimit limit : limits) {
                // accepts is re-checked against root before each child runs. Later limits
                // therefore see the directory after earlier limits have deleted files.
                if (limit.accepts(root)) {
                    limit.clear(root);
                }
            }
        }
    }
}
