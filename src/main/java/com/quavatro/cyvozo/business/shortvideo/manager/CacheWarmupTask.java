/*
 * Enforces the size limit of each directory config held by the attached manager. Configs marked
 * limited get a byte-weighted LruCache that preloadFiles fills oldest-first, so once the running
 * total passes sizeLimit the oldest entries are evicted and their files deleted. Other configs sum
 * the lengths of their direct files and delete the whole directory when the total exceeds
 * sizeLimit. The LruCache lives only for this run and is dropped after preloading.
 */
package com.quavatro.cyvozo.business.shortvideo.manager;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileFilter;

class CacheWarmupTask implements Runnable {
    FileCacheManager manager;

    @Override
    public void run() {
        // manager must be set before run is called; null entries in dirs are skipped.
        for (int i = 0; i < manager.dirs.length; i++) {
            FileCacheManager.CacheDirConfig model = manager.dirs[i];
            if (model == null) {
                continue;
            }

            // A limit of zero or less is skipped because LruCache rejects a non-positive maximum
            // size.
            if (model.limited) {
                if (model.sizeLimit <= 0) {
                    continue;
                }
                // Each entry weighs its file length in bytes, so eviction starts when the summed
                // lengths exceed sizeLimit. Example: sizeLimit 100, then files of 60 and 50 bytes
                // put in that order reach 110, and the 60-byte file is evicted and deleted.
                LruCache<String, Integer> fileIndexer = new LruCache<String, Integer>(model.sizeLimit) {
                    @Override
                    protected void entryRemoved(boolean evicted, String key, Integer oldValue, Integer newValue) {
                        onEntryEvicted(evicted, key, oldValue, newValue);
                    }

                    @Override
                    protected int sizeOf(String key, Integer value) {
                        return sizeOfEntry(key, value);
                    }

                    protected int sizeOfEntry(String key, Integer value) {
                        if (value != null) {
                            return value;
                        }
                        return 0;
                    }

                    // Only a real eviction deletes the file; removal by replacement leaves it.
                    // Errors are printed instead of thrown, so one failed delete does not stop the
                    // preload loop.
                    protected void onEntryEvicted(boolean evicted, String key, Integer oldValue, Integer newValue) {
                        super.entryRemoved(evicted, key, oldValue, newValue);
                        if (evicted && !TextUtils.isEmpty(key)) {
                            try {
                                File file = new File(key);
                                manager.deleteRecursively(file);
                            } catch (Throwable e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                };

                manager.preloadFiles(model, fileIndexer);
            } else {
                // Non-limited configs are never trimmed by age; the directory either stays whole
                // or is deleted as a unit.
                if (TextUtils.isEmpty(model.path)) {
                    continue;
                }
                File cacheFileDir = new File(model.path);
                if (cacheFileDir.isDirectory()) {
                    File[] list = cacheFileDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isFile();
                        }
                    });
                    if (list == null || list.length == 0) {
                        continue;
                    }
                    // Only direct files are counted, yet deleteRecursively below also removes any
                    // subdirectories. With the default sizeLimit of 0, any files totalling more
                    // than zero bytes cause the deletion.
                    long lenth = 0;
                    for (int k = 0; k < list.length; k++) {
                        File f = list[k];
                        lenth += f.length();
                    }

                    if (lenth > model.sizeLimit) {
                        try {
                            manager.deleteRecursively(cacheFileDir);
                        } catch (Throwable e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }
        }
    }
}
