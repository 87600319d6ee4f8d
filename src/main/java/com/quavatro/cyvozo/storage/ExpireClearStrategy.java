/*
 * Age-based StorageLimit that deletes every top-level entry of a directory whose last-modified
 * time is at least the configured age old, emptying directories before removing them.
 */
package com.quavatro.cyvozo.storage;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.file.FileIO;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ExpireClearStrategy implements StorageLimit {
    private final long maxAgeMillis;

    public ExpireClearStrategy(int expire, TimeUnit unit) {
        this.maxAgeMillis = unit.toMillis(expire);
    }

    /**
     * Always true. Every directory is scanned, and age is judged per entry in clear.
     */
    @Override
    public boolean accepts(@NonNull File dir) {
        return true;
    }

    @Override
    public void clear(@NonNull File rootDir) {
        File[] files = rootDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            long now = System.currentTimeMillis();
            // For example, 7 days is 604,800,000 ms. lastModified returns 0 for a file it cannot
            // read, so such an entry counts as expired.
            boolean expire = (now - f.lastModified() >= maxAgeMillis);
            if (expire) {
                FileIO.deleteContents(f);
                ClearStrategy.deleteFile(f);
            }
        }

    }
}
