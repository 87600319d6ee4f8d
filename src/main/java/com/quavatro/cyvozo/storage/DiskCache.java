package com.quavatro.cyvozo.storage;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.mechanism.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * "one for one" 的Cache管理工具
 *
 */
public class DiskCache {
    /**
     * rootDir provider for files dir
     */
    public static final Supplier2<File> filesDirProvider = new Supplier2<File>() {
        // Resolves to <internal files dir>/<base dir name>. The directory is not created here;
        // getRootDir creates it.
        @Override
        public File get() {
            Context context = AppContextUtils.getContext();
            return new File(context.getFilesDir(), getBaseDirName());
        }
    };

    /**
     * rootDir provider for external SDCard dir
     */
    public static final Supplier2<File> externalDirProvider = new Supplier2<File>() {
        @Override
        public File get() {
            // Falls back to the internal files dir unless external storage is mounted and the
            // write permission has been granted.
            if (isExternalStorageWritable()) {
                return new File(Environment.getExternalStorageDirectory(), getBaseDirName());
            } else {
                return filesDirProvider.get();
            }
        }
    };

    /**
     * rootDir provider for cache dir
     */
    public static final Supplier2<File> cacheDirProvider = new Supplier2<File>() {
        @Override
        public File get() {
            Context context = AppContextUtils.getContext();
            return new File(context.getCacheDir(), getBaseDirName());
        }
    };

    /**
     * rootDir provider for external SDCard cache dir
     */
    public static final Supplier2<File> externalCacheDirProvider = new Supplier2<File>() {
        @Override
        public File get() {
            // Falls back to the internal cache dir under the same two conditions as
            // externalDirProvider.
            if (isExternalStorageWritable()) {
                Context context = AppContextUtils.getContext();
                return new File(context.getExternalCacheDir(), getBaseDirName());
            } else {
                return cacheDirProvider.get();
            }
        }
    };


    @NonNull
    final Supplier2<File> dirProvider;

    @NonNull
    private final String businessName;

    private final boolean clearable;

    @NonNull
    private final StorageLimit cacheCleaner;

    /**
     * 备用的目录：备用目录中名字和当前目录相同的文件会被转移到当前目录中。
     */
    @Nullable
    private final File fallbackDir;

    /**
     * cache of rootDir of this DiskCache
     */
    private volatile File rootDirCache;

    /**
     * Test mode uses a separate base directory, so test and normal data never share files.
     */
    private static String getBaseDirName() {
        return AppConfig.isTestMode() ? "Quillet.Test" : "Quillet";
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && InkePermission.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * All cleaners added to the builder act together as one composite limit. fallbackDir comes
     * from the builder's customDir.
     */
    private DiskCache(Builder builder) {
        dirProvider = builder.dirProvider;
        businessName = builder.businessName;
        clearable = builder.clearable;
        cacheCleaner = new StorageLimit.CompositeLimit(builder.cleaners);
        fallbackDir = builder.customDir;
    }

    /**
     * root directory for this disk cache
     *
     * @return root directory for this disk cache
     */
    @NonNull
    public synchronized File getRootDir() {
        // The directory is resolved and created only on the first call, for both the base dir and
        // the business subdir. After that the cached File is returned, so a later change in the
        // provider's result is not picked up.
        if (rootDirCache == null) {
            rootDirCache = StorageManager.ensureDir(new File(StorageManager.ensureDir(dirProvider.get()), businessName));
        }
        return rootDirCache;
    }


    /**
     * If the file is missing here but a file with the same name exists in fallbackDir, it is moved
     * in. If the rename fails, the fallback file itself is returned, so callers can get a path
     * outside the root dir. Nothing is created.
     */
    public File getFile(String name) {
        File dstFile = new File(getRootDir(), name);
        if (!dstFile.exists() && fallbackDir != null) {
            File file = new File(fallbackDir, name);
            if (file.exists() && !dstFile.exists()) {
                boolean renameSuccess = file.renameTo(dstFile);
                if (!renameSuccess) {
                    Logger.warnRecord(true, "rename失败, from:" + file + ", to: " + dstFile);
                    return file;
                }
            }
        }

        return dstFile;
    }

    /**
     * delete expired files
     */
    @WorkerThread
    public void clearExpired() {
        // Files are removed only when the composite limit accepts the root dir. This does disk
        // I/O, so call it off the main thread.
        File rootDir = getRootDir();
        if (cacheCleaner.accepts(rootDir)) {
            cacheCleaner.clear(rootDir);
        }
    }

    public boolean isClearable() {
        return clearable;
    }

    /**
     * businessBase becomes the subdirectory under the provider's base directory.
     */
    public static Builder builder(String businessBase) {
        return new Builder(businessBase);
    }


    /**
     * Builder for {@link DiskCache}
     */
    public static class Builder {
        private volatile Supplier2<File> dirProvider = DiskCache.filesDirProvider;
        private boolean clearable = true;
        private final List<StorageLimit> cleaners = new ArrayList<>();

        private final String businessName;

        private File customDir;

        public Builder(String name) {
            businessName = name;
        }


        /**
         * set the provider of the base directory
         * default: {@link DiskCache#filesDirProvider}
         *
         * @param provider provider of the base directory
         * @return this
         */
        public Builder setDirProvider(@NonNull Supplier2<File> provider) {
            dirProvider = provider;
            return this;
        }

        /**
         * if dot care {@link StorageManager#clearAll()}
         * default: true
         *
         * @param clearable true by default
         * @return this
         */
        public Builder setClearable(boolean clearable) {
            this.clearable = clearable;
            return this;
        }

        /**
         * limit cache size using strategy
         *
         * @param sizeMB   size in MB
         * @param strategy strategy to clear from, fifo or lru
         * @return this
         */
        public Builder addSizeLimit(@IntRange(from = 1) final int sizeMB, @NonNull ClearStrategy strategy) {
            // The byte count is computed in int, so sizeMB must stay below 2048. For example, 50
            // gives 52,428,800 bytes.
            cleaners.add(new SizeLimit(sizeMB * 1024 * 1024, strategy));
            return this;
        }

        /**
         * auto delete file in {@code expireInDays} days
         *
         * @param expireInDays days a file is kept
         * @return this
         */
        public Builder addExpiry(@IntRange(from = 1) final int expireInDays) {
            // The expiry is measured in whole days.
            cleaners.add(new ExpireLimit(expireInDays, TimeUnit.DAYS));
            return this;
        }

        /**
         * build DiskCache instance
         *
         * @return build DiskCache instance
         */
        @NonNull
        public DiskCache build() {
            return new DiskCache(this);
        }
    }
}
