/*
 * Describes a named directory under a base directory chosen by a supplier, with a clearable flag
 * and one combined StorageLimit built from the Builder's policies. getDir creates and caches the
 * directory on first use, getFile resolves names inside it and can move a file over from a legacy
 * directory, and clearExpired applies the limit to the directory. The static suppliers pick
 * app-internal or external locations and fall back to internal ones when external storage is
 * unmounted or write permission is missing.
 */
package com.quavatro.cyvozo.storage;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Storage {
    @NonNull
    final Supplier2<File> baseDirSupplier;

    @Nullable
    private final File legacyDir;
    private final boolean clearable;
    @NonNull
    private final String name;
    private volatile File dir;

    @NonNull
    private final StorageLimit policy;

    private static String subDirName() {
        // Test-server builds use a different subdirectory name, so their files stay apart from the
        // others.
        return ChannelConfig.isTestServer() ? "Inke.Test" : "Inke";
    }

    public static boolean isExternalAvailable() {
        // Needs both a mounted external volume and a granted write-external-storage permission.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && InkePermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public final static Supplier2<File> internalDir = new Supplier2<File>() {
        @Override
        public File get() {
            Context context = AppContexts.getAppContext();
            return new File(context.getFilesDir(), subDirName());
        }
    };

    public final static Supplier2<File> externalDir = new Supplier2<File>() {
        @Override
        public File get() {
            // Availability is checked on every call, so consecutive calls can return different
            // directories.
            return isExternalAvailable() ? new File(Environment.getExternalStorageDirectory(), subDirName()) : internalDir.get();
        }
    };

    public final static Supplier2<File> cacheDir = new Supplier2<File>() {
        @Override
        public File get() {
            Context context = AppContexts.getAppContext();
            return new File(context.getCacheDir(), subDirName());
        }
    };

    public final static Supplier2<File> externalCacheDir = new Supplier2<File>() {
        @Override
        public File get() {
            return isExternalAvailable() ? new File(AppContexts.getAppContext().getExternalCacheDir(), subDirName()) : cacheDir.get();
        }
    };


    private Storage(Builder builder) {
        this.baseDirSupplier = builder.baseDirSupplier;
        this.name = builder.name;
        this.clearable = builder.clearable;
        this.policy = new StorageLimit.CompositeLimit(builder.policies);
        this.legacyDir = builder.dir;
    }

    @NonNull
    public synchronized File getDir() {
        // The base supplier is consulted only once, so a later change in external availability
        // does not move an existing storage. Both the base directory and the named directory are
        // created if missing.
        if (dir == null) {
            dir = StorageManager.ensureDir(new File(StorageManager.ensureDir(baseDirSupplier.get()), name));
        }
        return dir;
    }

    /**
     * Returns the file in this storage, moving it over from the legacy directory if it only exists there.
     */
    public File getFile(String name) {
        File dstFile = new File(getDir(), name);
        // Migration runs only when the target is missing and a legacy directory was set.
        if (!dstFile.exists() && legacyDir != null) {
            File f = new File(legacyDir, name);
            if (f.exists() && !dstFile.exists()) {
                boolean renameSuccess = f.renameTo(dstFile);
                if (!renameSuccess) {
                    IKLog.warn("rename失败, from:" + f + ", to: " + dstFile);
                    // When the rename fails, the caller gets the legacy file, so reads still find
                    // the data.
                    dstFile = f;
                }
            }
        }
        return dstFile;
    }

    @WorkerThread
    public void clearExpired() {
        File rootDir = getDir();
        // The policy decides per directory whether to run. ExpireClearStrategy always accepts.
        if (policy.accepts(rootDir)) {
            policy.clear(rootDir);
        }
    }

    public boolean isClearable() {
        return clearable;
    }

    public static Builder newBuilder(String businessBase) {
        return new Builder(businessBase);
    }

    public static class Builder {
        private File dir;
        private final String name;

        /**
         * Defaults are the internal files directory, clearable, and no limits.
         */
        private volatile Supplier2<File> baseDirSupplier = internalDir;
        private boolean clearable = true;
        private final List<StorageLimit> policies = new ArrayList<StorageLimit>();


        public Builder(String name) {
            this.name = name;
        }

        public Builder baseDir(@NonNull Supplier2<File> file) {
            this.baseDirSupplier = file;
            return this;
        }

        public Builder clearable(boolean clearable) {
            this.clearable = clearable;
            return this;
        }

        public Builder expireInDays(@IntRange(from = 1) int expireInDays) {
            // Each call adds another ExpireClearStrategy, and all of them go into the composite.
            policies.add(new ExpireClearStrategy(expireInDays, TimeUnit.DAYS));
            return this;
        }

        public @NonNull Storage build() {
            return new Storage(this);
        }

    }

}
