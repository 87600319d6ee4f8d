/*
 * Ensures that each of two media directories taken from the storage paths exists and holds a
 * .nomedia file, doing the file work on an IO executor. The single instance is created lazily, and
 * its path list is filled once in the constructor.
 */
package com.cyvozo.gift.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class NoMediaManager {
    public ArrayList<String> paths;

    private NoMediaManager() {
        initPaths();
    }

    /**
     * The holder class is loaded only on the first getInstance call, which gives lazy, thread-safe
     * creation without explicit locking.
     */
    private static class InstanceHolder {
        private static final NoMediaManager INSTANCE = new NoMediaManager();
    }

    public static final NoMediaManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initPaths() {
        paths = new ArrayList<String>();
        paths.add(StoragePaths.getPrimaryMediaDir());
        paths.add(StoragePaths.getSecondaryMediaDir());
    }

    public void createNoMediaFiles() {
        // Returns at once, and the directory and file creation run later on the IO executor. Null
        // or empty paths are skipped.
        RxExecutors.Io.submit(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    if (!StringUtils.isEmpty(path)) {
                        ensureNoMediaFile(path);
                    }
                }
            }
        });
    }

    /**
     * Synchronized on the instance, so overlapping runs of createNoMediaFiles handle paths one at
     * a time.
     */
    private synchronized void ensureNoMediaFile(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File no_media_file = new File(path + "/.nomedia");
        // Both a missing entry and a non-file entry named .nomedia lead to a createNewFile
        // attempt. An IOException is only printed.
        if (!no_media_file.exists() || !no_media_file.isFile()) {
            try {
                no_media_file.createNewFile();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
