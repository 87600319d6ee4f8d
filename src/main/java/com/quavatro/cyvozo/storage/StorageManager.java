/*
 * Process-wide registry of storages and disk caches, with the entry points that clear them.
 * register keeps each storage once and, when external storage is available, also records it with
 * discardClear for later removal. clearAll copies both lists under the class lock and runs each
 * item's expiry outside the lock. clearDiscarded removes recorded storages that have not been
 * registered within 120 days.
 */
package com.quavatro.cyvozo.storage;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.quavatro.cyvozo.common.functional.Clock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StorageManager {
    private static final List<Storage> storages = new LinkedList<Storage>();

    /**
     * The disk caches of the businesses (the DiskCache form of a storage), cleared with the rest.
     */
    private static final List<DiskCache> diskCaches = new LinkedList<DiskCache>();

    private static final DiscardStorageClear discardClear = new DiscardStorageClear(120, TimeUnit.DAYS);

    private static final long initTime;

    static {
        // Static fields initialise in text order, so storages and discardClear already exist here.
        // The check in register keeps the record store from recording itself.
        register(discardClear.storage);
        initTime = System.currentTimeMillis();
    }

    public static synchronized void register(@NonNull Storage storage) {
        // contains uses equals, which Storage does not override, so this is an identity check.
        if (!storages.contains(storage)) {
            storages.add(storage);
            if (storage != discardClear.storage && Storage.isExternalAvailable()) {
                discardClear.register(storage);
            }
        }
    }


    /**
     * A disk cache already in the list (by equals) is ignored.
     */
    public static synchronized void register(@NonNull DiskCache cache) {
        if (!diskCaches.contains(cache)) {
            diskCaches.add(cache);
        }
    }


    @WorkerThread
    public static void clearAll() {
        // Working on a copy lets registration go on while slow deletions run.
        for (Storage storage : storagesSnapshot()) {
            storage.clearExpired();
        }
        // A disk cache built with setClearable(false) is left alone.
        for (DiskCache cache : diskCachesSnapshot()) {
            if (cache.isClearable()) {
                cache.clearExpired();
            }
        }
    }

    private static synchronized List<DiskCache> diskCachesSnapshot() {
        return new ArrayList<DiskCache>(diskCaches);
    }

    private static synchronized List<Storage> storagesSnapshot() {
        return new ArrayList<Storage>(storages);
    }

    @WorkerThread
    public static void clearDiscarded() {
        try {
            discardClear.clearExpired();
        } catch (IOException e) {
            // The checked exception is rethrown unchecked, so the calling task fails.
            throw new RuntimeException(e);
        }
    }


    static File ensureDir(@NonNull File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            // Tries mkdir first, and mkdirs only if that fails, to create missing parents. A
            // failure is only logged, and the same dir is returned either way.
            if(!dir.mkdir()) {
                if (!dir.mkdirs()) {
                    Log.w("InkeStorageManager", "makeSureDirExists: mkdir failed, dir = " + dir);
                }
            }
        }
        return dir;
    }

    static long currentTime() {
        // Time source for registration records and their expiry checks, read through Clock.
        return Clock.getInstance().now();
    }
}
