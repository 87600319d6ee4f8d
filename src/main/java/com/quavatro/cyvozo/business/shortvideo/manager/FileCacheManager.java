/*
 * Holds the cache directory configs and the two file operations CacheWarmupTask relies on.
 * preloadFiles puts a directory's files into a size-weighted LruCache in oldest-first order, so
 * the cache's own eviction removes the oldest files. deleteRecursively removes a file or tree
 * while holding the write lock, waiting at most 100 ms per call and skipping the deletion when the
 * lock is not obtained.
 */
package com.quavatro.cyvozo.business.shortvideo.manager;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileCacheManager {

    /**
     * Only the write side of this lock is used in this class, so it serialises deletions made
     * through this manager.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private boolean isExisting(File file) {
        return file != null && file.exists();
    }

    final void deleteRecursively(File file) {
        boolean isAcquireLock = false;
        try {
            // The write lock is reentrant, so recursive calls on children get it at once while the
            // outer call holds it. A timeout or an interrupt leaves the file in place.
            isAcquireLock = lock.writeLock().tryLock(100L, TimeUnit.MILLISECONDS);
            if (isAcquireLock && isExisting(file)) {
                if (file.isFile()) {
                    file.delete();
                }
                if (file.isDirectory()) {
                    // Children are removed first because File.delete fails on a non-empty
                    // directory; a null listing is treated like an empty one and the directory
                    // delete is tried directly.
                    File[] files = file.listFiles();
                    if (files == null || files.length == 0) {
                        file.delete();
                        return;
                    }
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i]);
                    }
                    // Delete results are ignored, so a file that could not be removed is left
                    // behind silently.
                    file.delete();
                }
            }
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (isAcquireLock) {
                lock.writeLock().unlock();
            }
        }
    }

    /**
     * Only direct regular files are indexed, keyed by absolute path with the file length as value;
     * a missing path or non-directory adds nothing.
     */
    final void preloadFiles(CacheDirConfig model, LruCache<String, Integer> fileIndexer) {
        if (model == null || TextUtils.isEmpty(model.path)) {
            return;
        }
        String path = model.path;
        File directory = new File(path);
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });

        if (null == files || files.length == 0) {
            return;
        }
        /***
         * 对文件列表进行排序，按照更新时间升序排列（最旧的在前）
         */
        Arrays.sort(files, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByModified((File) o1, (File) o2);
            }

            // Comparing explicitly avoids casting a long difference to int, which could overflow
            // for distant timestamps.
            public int compareByModified(File file1, File file2) {
                long modified1 = file1.lastModified();
                long modified2 = file2.lastModified();
                if (modified1 > modified2) {
                    return 1;
                } else if (modified1 < modified2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            try {
                // Files whose int length is negative or above 104857600 bytes (100 MiB) are not
                // indexed, so this cache never evicts them; an exception on one file skips only
                // that file.
                int fileSize = (int) file.length();
                if (fileSize >= 0 && fileSize <= 104857600) {
                    fileIndexer.put(file.getAbsolutePath(), (int) file.length());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * One config per cache directory, read by CacheWarmupTask; entries may be null.
     */
    CacheDirConfig[] dirs;

    /**
     * limited chooses LRU trimming with sizeLimit as the byte budget of the LruCache, otherwise
     * whole-directory deletion when direct files exceed sizeLimit bytes.
     */
    class CacheDirConfig {
        public String path = null;
        public int sizeLimit = 0;
        public boolean limited = false;

    }


}
