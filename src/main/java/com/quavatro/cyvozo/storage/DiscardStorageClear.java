/*
 * Keeps one JSON record per clearable storage in its own internal storage, with the record's file
 * name taken from a hash of the storage's absolute path. register writes or refreshes that record
 * on a background task, or deletes it for a storage that is not clearable. clearExpired walks the
 * records and removes each storage directory whose last registration time is at least maxTtlMillis
 * old, then removes its record.
 */
package com.quavatro.cyvozo.storage;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import bolts.Task;

import com.quavatro.cyvozo.base.utils.file.FileIO;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.base.utils.codec.HashUtils;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Records where clearable storages live and removes those that have not been
 * registered again within the configured time to live.
 */
public class DiscardStorageClear {
    /**
     * TTL in milliseconds. The 120 days that StorageManager passes gives 120 * 86,400,000 =
     * 10,368,000,000.
     */
    private final long maxTtlMillis;
    @NonNull final Storage storage = Storage.newBuilder("storage.clear-discard")
            .baseDir(Storage.internalDir)
            .clearable(false)
            .build();

    public DiscardStorageClear(@IntRange(from = 1) int maxTTL, TimeUnit unit) {
        this.maxTtlMillis = unit.toMillis(maxTTL);
    }

    void register(@NonNull final Storage storage) {
        // When a storage is now unclearable, any record left from an earlier clearable
        // registration is removed, so clearExpired can no longer delete that storage.
        if (!storage.isClearable()) {
            RegisterStorageItem item = new RegisterStorageItem(storage);
            File configFile = this.storage.getFile(item.getKey());
            if (configFile.exists()) {
                ClearStrategy.deleteFile(configFile);
            }
            return;
        }
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Building the item calls storage.getDir, which creates the directory if needed,
                // and stamps the current time.
                RegisterStorageItem item = new RegisterStorageItem(storage);
                File configFile = DiscardStorageClear.this.storage.getFile(item.getKey());
                String str = SafeJsonUtils.toJson(item);
                // The same path always gives the same file name, so each registration overwrites
                // the previous record.
                FileIO.write(str, configFile);
                return null;
            }
        });
    }

    @WorkerThread
    void clearExpired() throws IOException {
        long now;
        File[] files = storage.getDir().listFiles();
        if (files == null) {
            return;
        }
        // Any IOException raised while handling a record propagates and ends the scan, leaving
        // later records for another run.
        for (File lastRegisterConfigFile : files) {
            RegisterStorageItem item = SafeJsonUtils.fromJson(FileIO.read(lastRegisterConfigFile), RegisterStorageItem.class);
            // Records that cannot be parsed, and records marked not clearable, are left as they
            // are.
            if (item == null || !item.clearable) {
                continue;
            }
            now = StorageManager.currentTime();
            // For example, with a record written at 0 and a TTL of 1,000 ms, it is expired at now
            // 1,000 and not at 999.
            boolean expired = (now - item.lastRegisterTime >= maxTtlMillis);
            if (!expired) {
                continue;
            }
            File storeFile = new File(item.storagePath);
            // Only an existing directory is removed. In either case the record is deleted below.
            if (storeFile.exists() && storeFile.isDirectory()) {
                FileIO.deleteContents(storeFile);
                ClearStrategy.deleteFile(storeFile);
            }
            ClearStrategy.deleteFile(lastRegisterConfigFile);
        }
    }

    static class RegisterStorageItem implements ProguardKeep {
        boolean clearable = true;
        String storagePath = "";
        long lastRegisterTime = StorageManager.currentTime();
        int version = 1;

        RegisterStorageItem(Storage storage) {
            // The constructor replaces the field defaults with the storage's values; version stays
            // 1.
            this.clearable = storage.isClearable();
            this.storagePath = storage.getDir().getAbsolutePath();
            this.lastRegisterTime = StorageManager.currentTime();
        }

        public String getKey() {
            // The record's file name depends only on the absolute path.
            return HashUtils.digest(storagePath);
        }

        @Override
        public String toString() {
            return "RegisterStorageItem{" +
                    "clearable=" + clearable +
                    ", storagePath='" + storagePath + '\'' +
                    ", lastRegisterTime=" + lastRegisterTime +
                    ", version=" + version +
                    '}';
        }
    }
}
